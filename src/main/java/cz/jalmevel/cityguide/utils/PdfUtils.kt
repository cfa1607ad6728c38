package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.pdf.PdfDetailApi21Activity

/**
 * Opens a PDF attachment (ATTACHMENT_PDF attribute) in the in-app reader: the downloaded file at
 * its path, else the bundled asset pdf/<value>.
 */
object PdfUtils {
    fun showPdf(attr: Attribute) {
        appContext.startActivity(PdfDetailApi21Activity.intentPath(appContext, attr.title ?: "", attr.path?.value ?: "", attr.value ?: "", "pdf"))
    }
}
