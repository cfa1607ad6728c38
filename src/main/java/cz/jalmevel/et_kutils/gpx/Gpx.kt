/*
 * Reads GPX XML with a pull parser into tracks of segments of points, keeping only that structure
 * and each point's lat and lon. Failures are logged with Timber and give Gpx(null) instead of
 * throwing.
 */
package cz.jalmevel.et_kutils.gpx

import android.util.Xml

import org.xmlpull.v1.XmlPullParser

import timber.log.Timber

import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * A GPX track file: its tracks (trk) of segments (trkseg) of points (trkpt).
 */
class Gpx(val treks: List<Trek>?) {

    companion object {
        /**
         * No file gives a Gpx without tracks.
         */
        fun parseGpx(file: File?): Gpx =
            try {
                // use closes the stream after parsing. A null file gives Gpx(null) without
                // logging.
                file?.inputStream()?.use { parseGpx(it, file.absolutePath) } ?: Gpx(null)
            } catch (e: IOException) {
                Timber.e(e, "GPX ${file?.absolutePath}")
                Gpx(null)
            }

        /**
         * name says where the stream comes from (for the log). A file that cannot be parsed is
         * logged and gives a Gpx without tracks.
         */
        fun parseGpx(input: InputStream, name: String): Gpx {
            // Any exception, including malformed XML, drops the tracks read so far and gives
            // Gpx(null).
            return try {
                val parser = Xml.newPullParser()
                // With namespaces off, tags match by their literal names, so a prefixed name such
                // as gpx:trk does not match.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
                // A null encoding lets the parser detect it from the document.
                parser.setInput(input, null)
                val treks = mutableListOf<Trek>()
                // These are null outside a trk or trkseg. So a trkpt outside a trkseg, or a trkseg
                // outside a trk, is dropped.
                var segments: MutableList<TrekSegment>? = null
                var points: MutableList<TrekPoint>? = null
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    when (parser.eventType) {
                        // A missing or non-numeric lat or lon gives a null coordinate, and the
                        // point is still kept.
                        XmlPullParser.START_TAG -> when (parser.name) {
                            "trk" -> segments = mutableListOf()
                            "trkseg" -> points = mutableListOf()
                            "trkpt" -> points?.add(
                                TrekPoint(
                                    parser.getAttributeValue(null, "lat")?.toDoubleOrNull(),
                                    parser.getAttributeValue(null, "lon")?.toDoubleOrNull()
                                )
                            )
                        }
                        XmlPullParser.END_TAG -> when (parser.name) {
                            "trk" -> {
                                // A trk without a trkseg gives a Trek with an empty segment list.
                                treks.add(Trek(segments))
                                segments = null
                            }
                            "trkseg" -> {
                                segments?.add(TrekSegment(points))
                                points = null
                            }
                        }
                    }
                }
                Gpx(treks)
            } catch (e: Exception) {
                Timber.e(e, "GPX $name")
                Gpx(null)
            }
        }
    }
}

class Trek(val trekSegments: List<TrekSegment>?)

class TrekSegment(val trekPoints: List<TrekPoint>?)

class TrekPoint(val latitude: Double?, val longitude: Double?)
