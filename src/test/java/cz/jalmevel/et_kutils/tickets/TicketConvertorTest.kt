package cz.jalmevel.et_kutils.tickets

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TicketConvertorTest {
    @Test
    fun draftsSurviveTheRoundTripWithTheirPickedImages() {
        val draft = TicketDraftLocal(title = "Díra v silnici", latitude = 49.3, longitude = 14.1,
            imagesPath = arrayListOf(Uri.parse("content://media/1"), Uri.parse("file:///tmp/2.jpg")))
        val convertor = TicketConvertor()

        val back = convertor.ticketsFromJson(convertor.ticketsToJson(listOf(draft)))!!

        assertEquals(listOf(draft), back)
        // the create screen adds picked images in place, which needs an ArrayList
        assertTrue(back[0].imagesPath is ArrayList<Uri>)
    }
}
