/*
 * Each function passes its arguments unchanged to the extension of the same name. @JvmName fixes
 * the Java class name ResourceUtilsStaticKt, and without @JvmOverloads, Java callers must pass
 * tint themselves.
 */
@file:JvmName("ResourceUtilsStaticKt")

package cz.jalmevel.et_kutils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

/**
 * The static-call forms some callers use for the extensions in ResourceUtilsKt.kt.
 */
fun getETColor(context: Context, res: Int): Int = context.getETColor(res)

fun getETDrawable(context: Context, res: Int, tint: Int? = null): Drawable? = context.getETDrawable(res, tint)

fun getETBitmap(context: Context, res: Int, tint: Int? = null): Bitmap = context.getETBitmap(res, tint)

fun etDrawable(receiver: Any, res: Int, tint: Int? = null): Drawable? = receiver.etDrawable(res, tint)
