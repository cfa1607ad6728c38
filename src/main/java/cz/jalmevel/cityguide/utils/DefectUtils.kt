/*
 * Defect persistence stubs: saving does nothing, and loading always returns a new, empty Entities.
 */
package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.preparator.Entities

class DefectUtils {

    companion object {

        fun saveDefects(e: Entities) {
        }

        fun loadDefects(): Entities {
          return  Entities()
        }

    }

}
