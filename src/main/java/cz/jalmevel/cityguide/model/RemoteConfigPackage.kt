package cz.jalmevel.cityguide.model

/** Both parsed configs, as RemoteConfig.parseConfig leaves them. */
class RemoteConfigPackage(val mpp: RemoteConfigModel, val ui: RemoteUIConfigModel)
