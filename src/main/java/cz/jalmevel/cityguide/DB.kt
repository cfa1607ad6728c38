package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.preparator.CityguideDatabase

/** The content database, App.database. */
val DB: CityguideDatabase
    get() = App.database
