/*
 * Switch row titled with the topic's name, or empty when missing.
 */
package cz.jalmevel.cityguide.widget

import cz.jalmevel.cityguide.preparator.SMSRegistrationTopic

class TopicSwitchWidget(val topic: SMSRegistrationTopic) : SwitchWidget() {
    override var title: String = topic.name ?: ""
}
