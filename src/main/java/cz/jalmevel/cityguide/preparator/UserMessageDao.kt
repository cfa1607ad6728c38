package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query

@Dao
interface UserMessageDao {
    @Query("SELECT COUNT(*) FROM UserMessage")
    fun getCount(): LiveData<Int?>

    @Query("SELECT COUNT(*) FROM UserMessage WHERE visible = 1")
    fun getCountVisible(): LiveData<Int?>
}
