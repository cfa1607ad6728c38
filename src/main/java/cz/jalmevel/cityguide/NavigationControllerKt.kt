/*
 * Builds a Fragment by reflection from a class name, either read from a string resource or given
 * directly, using the public no-argument constructor. Every variant returns null when the class
 * can't be found or instantiated, or when the instance is not of the expected type. The optional
 * argument bundle is attached only on success. The reified variants check against T, so callers
 * get the concrete fragment type.
 */
@file:JvmName("NavigationControllerKt")

package cz.jalmevel.cityguide

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment

fun Context.getFragmentX(fragmentClassNameRes: Int, argsBundle: Bundle?= null): Fragment? {
    val fragmentClassName = getString(fragmentClassNameRes)
    return try {
        // Lookup or constructor failures are caught below and turned into null.
        val cl = Class.forName(fragmentClassName)
        val cons = cl.getConstructor()
        val o = cons.newInstance()
        if (o is Fragment) {
            if (argsBundle != null)
                o.arguments = argsBundle
            o
        } else null
    } catch (e: Exception) {
        null
    }
}

/**
 * Being inline and reified lets `o is T` check the concrete type at runtime.
 */
inline fun <reified T : Fragment> Context.getFragment(fragmentClassNameRes: Int, argsBundle: Bundle?= null): T? {
    val fragmentClassName = getString(fragmentClassNameRes)
    return try {
        val cl = Class.forName(fragmentClassName)
        val cons = cl.getConstructor()
        val o = cons.newInstance()
        if (o is T) {
            if (argsBundle != null)
                o.arguments = argsBundle
            o
        } else null
    } catch (e: Exception) {
        null
    }
}

inline fun <reified T : Fragment> Context.getFragment(fragmentClassName: String, argsBundle: Bundle?= null): T? {
    return try {
        val cl = Class.forName(fragmentClassName)
        val cons = cl.getConstructor()
        val o = cons.newInstance()
        // A class that is not a T yields null, and the new instance is discarded.
        if (o is T) {
            if (argsBundle != null)
                o.arguments = argsBundle
            o
        } else null
    } catch (e: Exception) {
        null
    }
}
