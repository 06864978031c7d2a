package com.quararen.base.imgpicker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import java.io.File

/**
 * PhotoUtils' screen. Without data it asks the system's picker for an image and answers with its
 * uri in "picture.result"; with data (an image uri) it cuts the centre square, scales it down to at
 * most 480 px and writes it as JPEG to the EXTRA_OUTPUT path.
 */
class ImagePickActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val source = intent.data
        if (source != null) {
            val output = intent.getStringExtra(EXTRA_OUTPUT)
            setResult(if (output != null && crop(source, File(output))) RESULT_OK else RESULT_CANCELED)
            finish()
        } else if (savedInstanceState == null) {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val picked = data?.data
        if (requestCode == PICK && resultCode == RESULT_OK && picked != null) {
            setResult(RESULT_OK, Intent().putExtra("picture.result", picked.toString()))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    private fun crop(source: android.net.Uri, output: File): Boolean {
        val bitmap = try {
            contentResolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        } ?: return false
        val side = minOf(bitmap.width, bitmap.height)
        var square = Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
        if (side > MAX_SIDE) square = Bitmap.createScaledBitmap(square, MAX_SIDE, MAX_SIDE, true)
        output.outputStream().use { square.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return true
    }

    companion object {
        const val EXTRA_OUTPUT = "output"
        private const val PICK = 1
        private const val MAX_SIDE = 480
    }
}
