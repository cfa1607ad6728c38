/*
 * Builds display subtitles by replacing placeholder tokens in an item's subtitle text. The
 * ItemFull variant fills in event dates, release date and publish state in turn, each step working
 * on the result of the previous one. The Item and MPItem variants fill in only the release date
 * and return straight after that replacement. A null item or a blank subtitle always yields an
 * empty string.
 */
package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.MPItem
import cz.jalmevel.cityguide.preparator.Item
import unnamed.DateConverter

class TextMaker {

    companion object {

        /**
         * The backslash escapes Kotlin's string template, so each constant is the literal token
         * text, for example ${dates}.
         */
        private const val dates = "\${dates}"         //TEXT , datum akce pro full
        private const val publishState = "\${publishState}"         //TEXT , stav publikace
        private const val releaseDate = "\${releaseDate}"        //TEXT , datum vydáni článku list
        private const val distance = "\${distance}"  //TEXT, mame definovat co to je

        fun subtitle(item: ItemFull?): String {
            var subtitle = item?.subtitle?.trim()
            // The item null check also lets the later lines use item without safe calls.
            if (subtitle.isNullOrBlank() || item == null) {
                return ""
            }

            if (subtitle.contains(dates) == true) {
                // Sorting by startDate first means the continuity check and compression see the
                // dates in time order.
                val sortedDates = item.dates.sortedBy { it.startDate }
                val compressed = DateConverter.compressedContinuous(sortedDates)
                // For a continuous run, the placeholder becomes the range from the first to the
                // last compressed entry.
                if (DateConverter.isContinuous(sortedDates) && compressed != null) {
                    val dateString = DateConverter.string(
                        compressed.firstOrNull(),
                        compressed.lastOrNull(),
                        DateConverter.DateFormat.longWithTimeContinuous
                    )
                    subtitle = subtitle.replace(dates, dateString)
                } else {
                    // bereme min a max
                    val relevantDates = ItemUtils.getRelevantDates(item.dates)
                        ?.sortedBy { it.startDate }
                    val startDate = relevantDates?.firstOrNull()?.startDate
                    val endDate = relevantDates?.lastOrNull()?.endDate
                    val dateString = DateConverter.string(
                        startDate,
                        endDate,
                        DateConverter.DateFormat.shortWithTime
                    )
                    subtitle = subtitle.replace(dates, dateString)
                }

            }
            // String.replace swaps every occurrence of the token, not only the first.
            if (subtitle.contains(releaseDate) == true) {
                val dateString = DateConverter.string(
                    item.releaseDate,
                    null,
                    DateConverter.DateFormat.releaseDate
                )
                subtitle = subtitle.replace(releaseDate, dateString)
            }

            if (subtitle.contains(distance) == true) {

            }
            // The publish state text is taken from the item's originaEditorItem through
            // EditorItem.getPublishStateString.
            if (subtitle.contains(publishState) == true) {
                subtitle = subtitle.replace(
                    publishState,
                    EditorItem.getPublishStateString(item.originaEditorItem)
                )
            }
            return subtitle
        }

        fun subtitle(item: Item?): String {
            val subtitle = item?.subtitle?.trim()
            if (subtitle.isNullOrBlank()) {
                return ""
            }

            // Returning here means the rest of the method is reached only when no release date
            // token is present.
            if (subtitle.contains(releaseDate) == true) {
                val dateString = DateConverter.string(
                    item?.releaseDate,
                    null,
                    DateConverter.DateFormat.releaseDate
                )
                return subtitle.replace(releaseDate, dateString)
            }

            if (subtitle.contains(distance) == true) {

            }
            return subtitle
        }

        fun subtitle(item: MPItem?): String {
            val subtitle = item?.subtitle?.trim()
            if (subtitle.isNullOrBlank()) {
                return ""
            }

            if (subtitle.contains(releaseDate) == true) {
                val dateString = DateConverter.string(
                    item?.releaseDate,
                    null,
                    DateConverter.DateFormat.releaseDate
                )
                return subtitle.replace(releaseDate, dateString)
            }

            if (subtitle.contains(distance) == true) {

            }
            return subtitle
        }

    }
}
