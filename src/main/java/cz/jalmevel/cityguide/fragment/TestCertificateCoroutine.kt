/*
 * Requests the test-certificate URL and shows the outcome in a dialog: the URL, followed by OK on
 * success or the returned message otherwise.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.repository.TestRepository
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.showOkDialog

class TestCertificateCoroutine(private val fragment: SettingsFragment) {

    suspend operator fun invoke() {
        val data = TestRepository.testCertificate(c.testCertificateUrl)
        data.observeOnceWhenFinished(fragment) {
            // Loading updates are ignored, so the dialog appears only for a finished state.
            if (it.status != Status.LOADING) {
                fragment.activity?.showOkDialog(
                    "testCertificate",
                    "${c.testCertificateUrl}\n${if (it.status == Status.SUCCESS) "OK"
                    else it.message}"
                )
            }
        }
    }
}
