/*
 * Holds a main Cat and its list of sub-Cats, named for Moshi JSON mapping and passed between
 * Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel must keep the
 * same sequence: a presence flag for main and then its data, then a presence flag for the list,
 * its size and each item.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class Category(
    @Json(name = "main")
    var main: Cat?,
    @Json(name = "subCategories")
    var subCategories: List<Cat>?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A 0 or 1 flag comes before each nullable field so the reader can tell null from a
        // present value, and reordering these writes would break createFromParcel.
        if (main == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            main!!.writeToParcel(parcel, flags)
        }
        if (subCategories == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The size goes first so the reader knows how many Cat records follow, so two
            // sub-categories write 1, 2 and then two Cat records.
            parcel.writeInt(subCategories!!.size)
            subCategories!!.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Category> {
        override fun createFromParcel(parcel: Parcel): Category {

            var mainObject: Cat? = null
            var subCategoriesArray: ArrayList<Cat?>? = null

            if (parcel.readInt() != 0) {
                mainObject = Cat.CREATOR.createFromParcel(parcel)
            }

            if(parcel.readInt() != 0) {
                val count = parcel.readInt()
                subCategoriesArray = ArrayList<Cat?>(count)
                for (i in 0 until count) {
                    subCategoriesArray.add(Cat.CREATOR.createFromParcel(parcel))
                }
            }

            return Category(
                mainObject, subCategoriesArray as List<Cat>?
            )
        }

        override fun newArray(size: Int): Array<Category?> {
            return arrayOfNulls(size)
        }
    }
}
