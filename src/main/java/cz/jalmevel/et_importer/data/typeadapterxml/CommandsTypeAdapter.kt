package cz.jalmevel.et_importer.data.typeadapterxml

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.TypeAdapter

import cz.jalmevel.et_importer.data.model.Commands
import cz.jalmevel.et_importer.util.PreparatorUtils

import okhttp3.OkHttpClient

/**
 * Custom TypeAdapter pro XML, nyní využit na objekt Commands. Při parsování xml pro třidu Commands
 * interpretuje adapter příkazy pro dodatečné úkony, které nemůžou být implementovány jako základní
 * parsování xml do třídy postavené na class modelu.
 *
 * Úkony které zde programově vyřešeny:
 *  - maže položku, která přijde v commands (název elementu je název tabulky, atribut delete obsahuje guid položky)
 *  - stahuje soubor z atributu imagePath a ukládá ho do interního úložiště
 *
 * @param deleteFnc Implementace funkce ke smazání položky v hlavní databázi
 * @param httpClient Klient pro stahování
 */
class CommandsTypeAdapter(val deleteFnc: (tableName: String, guid: Long) -> Unit, val httpClient: OkHttpClient?): TypeAdapter<Commands> {

    /**
     * Works only through side effects while reading. A null reader skips everything, and the
     * result is always an empty Commands.
     */
    override fun fromXml(reader: XmlReader?, config: TikXmlConfig?): Commands {
        reader?.let {
            while (reader.hasElement()) {
                reader.beginElement()
                // Each child element names the table that its attributes act on.
                val tableName = reader.nextElementName()
                while (reader.hasAttribute()){
                    val attributeName = reader.nextAttributeName()
                    when (attributeName) {
                        "delete" -> {
                            val guid = reader.nextAttributeValue()
                            // A guid that is not a number, or a failing delete, is ignored so that
                            // later commands still run.
                            try {
                                deleteFnc(tableName, guid.toLong())
                            } catch (e: Exception){
                            }
                        }
                        "imagePath" -> {
                            val dynamicUrl = reader.nextAttributeValue()
                            try {
                                // The file is stored under its URL. A null stream saves nothing,
                                // and download or save errors are ignored.
                                val stream = PreparatorUtils.downloadFileWithDynamicUrlAsync(dynamicUrl, httpClient)
                                stream ?.let { PreparatorUtils.saveToInternalStorage(it, dynamicUrl) }
                            } catch (e: Exception) {
                            }
                        }
                        else -> reader.nextAttributeValue()
                    }

                }
                reader.endElement()
            }
        }
        return Commands()
    }

    override fun toXml(writer: XmlWriter?, config: TikXmlConfig?, value: Commands?, overridingXmlElementTagName: String?) {
        TODO("not implemented")
    }
}
