package cz.jalmevel.cityguide.fragment

import android.os.Bundle

import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate

/**
 * Reports text field changes to the fragment ([textChanged], [fragment] save state + send button, [key] is
 * the save-state key).
 */
internal class TicketCreateTextDelegate(
    private val textChanged: (String) -> Unit,
    private val fragment: TicketCreateFragment,
    private val key: String
) : IEditTextDelegate {
    /**
     * The valid flag is ignored: the text is saved and the send button refreshed on every change.
     */
    override fun afterTextChanged(title: String, valid: Boolean) {
        textChanged(title)
        // Nothing is saved when the fragment holds no Bundle.
        fragment.savedInstanceState?.putString(key, title)
        fragment.updateSendButton()
    }
}
