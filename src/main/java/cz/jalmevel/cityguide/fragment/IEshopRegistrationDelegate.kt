package cz.jalmevel.cityguide.fragment

/** The screen that showed the NIA login (EshopRegistrationFragment): it has ended, registered or not. */
interface IEshopRegistrationDelegate {
    fun registrationDone()
}
