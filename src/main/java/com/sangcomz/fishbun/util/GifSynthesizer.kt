/*
 * Stamps a text image over a still picture or over each frame of a GIF and writes the result into
 * the app cache, returning a map of width, height, file path and MIME type, or null on failure.
 * addText chooses the path by the ".gif" suffix. Both paths size a canvas with calculateCanvasSize
 * and compose each picture with drawTextBitmapOnImage. Stills are then saved by saveBitmapToFile,
 * while GIF frames are thinned by extractWithStep and handed to GifEncoder. The text bitmap
 * decoded once in the GIF path is shared across all frames, so it must outlive the frame loop.
 */
package com.sangcomz.fishbun.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Build
import com.bumptech.glide.Glide
import com.bumptech.glide.gifdecoder.GifHeaderParser
import com.bumptech.glide.gifdecoder.StandardGifDecoder
import com.bumptech.glide.load.resource.gif.GifBitmapProvider
import com.talvetro.fanbook.common.utils.Util
import com.vke.gifencoder.GifEncoder
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Draws a text (watermark) image over a picture or over every frame of a gif
 */
object GifSynthesizer {
    
    fun addText(context: Context, originImagePath: String, textImagePath: String, canvasMaxW: Int, canvasMaxH: Int, gifScale: Double, gifFrameMaxCount: Int, outImageExt: String?) : HashMap<String, Any>? {
        // Only a lowercase ".gif" suffix takes the GIF path, so "photo.GIF" is treated as a still
        // image.
        return if(originImagePath.endsWith(".gif")) {
            addTextWithGif(context = context, originGifPath = originImagePath, textImagePath = textImagePath, canvasMaxW = canvasMaxW, canvasMaxH = canvasMaxH, gifScale = gifScale, gifFrameMaxCount = gifFrameMaxCount)
        }
        else {
            addTextWithNonGif(context = context, originImagePath = originImagePath, textImagePath = textImagePath, canvasMaxW = canvasMaxW, canvasMaxH = canvasMaxH, gifScale = gifScale, gifFrameMaxCount = gifFrameMaxCount, outImageExt = outImageExt)
        }
    }

    private fun addTextWithNonGif(context: Context, originImagePath: String, textImagePath: String, canvasMaxW: Int, canvasMaxH: Int, gifScale: Double, gifFrameMaxCount: Int, outImageExt: String?) : HashMap<String, Any>? {

        // Normalises the requested extension: ".JPG" becomes "jpg", and null becomes "png".
        // saveBitmapToFile later picks the encoder from this same extension.
        val imageExt = outImageExt?.replace(".", "")?.lowercase() ?: "png"

        // The output name is built from Util.md5 of the source path, so repeated calls for one
        // path write to one cache file name.
        val childFileName = "${Util.md5(originImagePath)}.${imageExt}"

        val imageDir = context.cacheDir.absolutePath + "/multi_image_pick/thumb/";
        val imageDirFile = File(imageDir)
        if (!imageDirFile.exists()) {
            imageDirFile.mkdirs()
        }
        val imagePath = context.cacheDir.absolutePath + "/multi_image_pick/thumb/${childFileName}"

        try {
            val options = BitmapFactory.Options()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                options.outConfig= Bitmap.Config.ARGB_8888
            }
            options.inPreferredConfig = Bitmap.Config.ARGB_8888

            val originImageBitmap = BitmapFactory.decodeFile(originImagePath, options)
            val textImageBitmap = BitmapFactory.decodeFile(textImagePath, options)

            // The canvas size comes from canvasMaxW and canvasMaxH. The flag tells
            // drawTextBitmapOnImage whether to fit the picture or centre it as is.
            val (width, height, needScale) = calculateCanvasSize(isFixedSize = true, baseBitmap = originImageBitmap, canvasMaxW = canvasMaxW, canvasMaxH = canvasMaxH, gifScale = gifScale)


            val safeWidth = maxOf(0, width)
            val safeHeight = maxOf(0, height)

            // Any exception from decoding, drawing or writing is caught below, and null is
            // returned instead of a map.
            saveBitmapToFile(drawTextBitmapOnImage(originImageBitmap, textImageBitmap, width, height, gifScale, needScale), imagePath)
            
            val map = hashMapOf<String, Any>()
            map["width"] = safeWidth
            map["height"] = safeHeight
            map["filePath"] = imagePath
            map["fileType"] = "image/$imageExt"

            return map
        } catch (e : Exception) {
            e.printStackTrace()
        }

        return null
    }


    private fun addTextWithGif(context: Context, originGifPath: String, textImagePath: String, canvasMaxW: Int, canvasMaxH: Int, gifScale: Double, gifFrameMaxCount: Int) : HashMap<String, Any>? {

        // GIF output always gets a ".gif" name; the outImageExt of addText is not used on this
        // path.
        val childFileName = "${Util.md5(originGifPath)}.gif"

        val imageDir = context.cacheDir.absolutePath + "/multi_image_pick/thumb/";
        val imageDirFile = File(imageDir)
        if (!imageDirFile.exists()) {
            imageDirFile.mkdirs()
        }
        val imagePath = context.cacheDir.absolutePath + "/multi_image_pick/thumb/${childFileName}"
        // The whole source GIF is read into memory because the Glide header parser and decoder
        // work on a byte array.
        val bytes: ByteArray? = MediaCompress.fileToFileByteArray(originGifPath)


        val options = BitmapFactory.Options()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            options.outConfig= Bitmap.Config.ARGB_8888
        }
        options.inPreferredConfig = Bitmap.Config.ARGB_8888

        // The text bitmap is decoded once and reused for every frame; if it cannot be decoded, no
        // GIF is built.
        val textImageBitmap = BitmapFactory.decodeFile(textImagePath, options) ?: return null



        val gifDecoder = StandardGifDecoder(GifBitmapProvider(Glide.get(context).bitmapPool))
        val headerParser = GifHeaderParser()
        if (bytes == null) {
            return null
        }
        headerParser.setData(bytes)
        val header = headerParser.parseHeader()
        // The decoder must get the parsed header together with the same bytes before frameCount or
        // any frame can be read.
        gifDecoder.setData(header, bytes)

        //gif frame count
        val frameCount = gifDecoder.frameCount
        if (frameCount == 0) {
            return null
        }

        // All per-frame delays are collected, but only the first one sets the output interval.
        var gifInterval = mutableListOf<Int>()
        for (index in 0..<frameCount) {
            val delay = gifDecoder.getDelay(index)
            gifInterval.add(delay)
        }
        var interval = 10
        var width = 0
        var height = 0
        val imageList = ArrayList<Bitmap>()
        for (index in 0..<frameCount) {
            // advance() has to come before nextFrame, including for frame 0, or the decoder has no
            // current frame to render.
            gifDecoder.advance()
            val bitmap = gifDecoder.nextFrame ?: return null

            val (canvasWidth, canvasHeight, needScale) = calculateCanvasSize(isFixedSize = true, baseBitmap = bitmap, canvasMaxW = canvasMaxW, canvasMaxH = canvasMaxH, gifScale = gifScale)

            // The output size is the largest canvas seen across frames. With fixed sizing, every
            // frame yields canvasMaxW by canvasMaxH.
            width = maxOf(width, canvasWidth)
            height = maxOf(height, canvasHeight)

            drawTextBitmapOnImage(bitmap, textImageBitmap, canvasWidth, canvasHeight, gifScale, needScale)?.let { markedFrame ->
                if (index == 0 && gifInterval.isNotEmpty()) {
                    interval = gifInterval.first()
                }
                imageList.add(markedFrame)
            }
        }

        // The encoder is sized from the canvas dimensions gathered above, so it can only be
        // initialised after all frames are drawn.
        val gifEncoder = GifEncoder()
        gifEncoder.init(width, height, imagePath)


        val steppedList = extractWithStep(imageList, maxCount = gifFrameMaxCount)

        // The interval is stretched so the thinned GIF keeps roughly the original total length.
        // For example, 25 frames at delay 40 reduced to 10 frames gives 25 * 40 / 10 = 100.
        interval = if (imageList.size != steppedList.size)
            imageList.size * interval / steppedList.size
        else
            interval

        try {
            gifEncoder.connect(steppedList, interval)
            gifEncoder.release()

            // Stepped frames are recycled only after connect and release have consumed them.
            for (bm in steppedList){
                bm.recycle()
            }

            val map = hashMapOf<String, Any>()
            map["width"] = width
            map["height"] = height
            map["filePath"] = imagePath
            map["fileType"] = "image/gif"

            return map
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null

    }


    /**
     * Builds a new ARGB_8888 bitmap of the canvas size. The picture is drawn first, and the text
     * image is stretched over the whole canvas on top, ignoring its aspect ratio.
     */
    private fun drawTextBitmapOnImage(baseBitmap: Bitmap, textImageBitmap: Bitmap, canvasWidth: Int, canvasHeight: Int, gifScale: Double, needScale: Boolean): Bitmap {
        val resultBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(resultBitmap)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isAntiAlias = true
            isDither = true
            isFilterBitmap = true
        }

        // The frame is fitted along its limiting side at gifScale (at most 1.0) of the canvas and
        // centred. For a 500x400 canvas, an 800x400 frame and gifScale 0.8, it becomes 400x200 at (50, 100).
        if (needScale){
            val widthScale = canvasWidth.toDouble() / baseBitmap.width
            val heightScale = canvasHeight.toDouble() / baseBitmap.height
            val aspectRatio = baseBitmap.width.toDouble() / baseBitmap.height
            val dstWidth: Int
            val dstHeight: Int
            // When the width has more room relative to the frame, the height is the limiting side,
            // and the width follows from the aspect ratio.
            if (widthScale >= heightScale){
                dstHeight = (minOf(gifScale, 1.0) * canvasHeight).toInt()
                dstWidth = (aspectRatio * dstHeight).toInt()
            } else {
                dstWidth = (minOf(gifScale, 1.0) * canvasWidth).toInt()
                dstHeight = (dstWidth / aspectRatio).toInt()
            }
            val scaledLeft = (canvasWidth - dstWidth) * 0.5f
            val scaledTop = (canvasHeight - dstHeight) * 0.5f

            val scaledBitmap = Bitmap.createScaledBitmap(baseBitmap, dstWidth, dstHeight, true)
            canvas.drawBitmap(scaledBitmap, scaledLeft, scaledTop, paint)
            scaledBitmap.recycle()

        } else{
            // With no scaling, the frame is centred at its own size. For example, a 400x300 frame
            // on a 500x375 canvas is drawn at (50, 37.5).
            val left = (canvasWidth - baseBitmap.width) * 0.5f
            val top = (canvasHeight - baseBitmap.height) * 0.5f
            canvas.drawBitmap(baseBitmap, left, top, paint)
        }

        val scaledWaterMark  = Bitmap.createScaledBitmap(textImageBitmap, canvasWidth, canvasHeight, true);

        canvas.drawBitmap(scaledWaterMark, 0f, 0f, paint)

        // A text image already of the canvas size comes back as itself, and is kept for the next frame.
        if (scaledWaterMark !== textImageBitmap) scaledWaterMark.recycle()
        return resultBitmap

    }

    /**
     * Both callers pass isFixedSize = true, so only the fixed strategy is reached from this
     * object.
     */
    private fun calculateCanvasSize(isFixedSize: Boolean, baseBitmap: Bitmap, canvasMaxW: Int, canvasMaxH: Int, gifScale: Double): Triple<Int, Int, Boolean> {
        return if(isFixedSize) {
            return calculateCanvasSizeWithFixed(baseBitmap = baseBitmap, canvasMaxW = canvasMaxW, canvasMaxH = canvasMaxH, gifScale = gifScale)
        }
        else {
            calculateCanvasSizeWithNotFixed(baseBitmap = baseBitmap, canvasMaxW = canvasMaxW, canvasMaxH = canvasMaxH, gifScale = gifScale)
        }
    }

    /**
     * The canvas is always canvasMaxW by canvasMaxH. The flag is false only when the frame divided
     * by the clamped scale matches it exactly: a 400x300 frame at gifScale 0.8 gives 500x375, so a
     * 500x375 canvas needs no scaling.
     */
    private fun calculateCanvasSizeWithFixed(baseBitmap: Bitmap, canvasMaxW: Int, canvasMaxH: Int, gifScale: Double): Triple<Int, Int, Boolean> {

        val originalWidth = baseBitmap.width
        val originalHeight = baseBitmap.height

        // The scale is clamped to 0.5..1.0, so the picture may take between half and all of the
        // canvas side. Values outside that range, including zero, never reach the division.
        val finalScale = maxOf(0.5, minOf(gifScale, 1.0))

        val scaledWidth = (originalWidth / finalScale).toInt()
        val scaledHeight = (originalHeight / finalScale).toInt()

        val maxWidth = canvasMaxW
        val maxHeight = canvasMaxH
        if (scaledWidth != maxWidth || scaledHeight != maxHeight) {
            return Triple(maxWidth, maxHeight, true)
        }
        return Triple(maxWidth, maxHeight, false)
    }

    /**
     * Scales the frame by 1 / clamped scale and caps each side separately. For example, a 400x300
     * frame with gifScale 0.3 gives 800x600, which a 640x640 limit turns into 640x600 with scaling
     * needed.
     */
    private fun calculateCanvasSizeWithNotFixed(baseBitmap: Bitmap, canvasMaxW: Int, canvasMaxH: Int, gifScale: Double): Triple<Int, Int, Boolean> {

        val originalWidth = baseBitmap.width
        val originalHeight = baseBitmap.height

        val finalScale = maxOf(0.5, minOf(gifScale, 1.0))

        val scaledWidth = (originalWidth / finalScale).toInt()
        val scaledHeight = (originalHeight / finalScale).toInt()

        val resultWidth =  minOf(scaledWidth, canvasMaxW)
        val resultHeight = minOf(scaledHeight, canvasMaxH)

        return if (scaledWidth > canvasMaxW || scaledHeight > canvasMaxH){
            Triple(resultWidth, resultHeight, true)
        } else {
            Triple(resultWidth, resultHeight, false)
        }

    }

    /**
     * Samples at most maxCount items at evenly spaced fractional positions, always starting with
     * the first item. For example, 25 items with maxCount 10 give step 2.5 and indices 0, 2, 5, 7,
     * 10, 12, 15, 17, 20, 22.
     */
    private fun <T> extractWithStep(inputList: List<T>, maxCount : Int) : List<T> {
        return if (inputList.size <= maxCount) {
            inputList
        }
        else {
            val steppedList = ArrayList<T>()
            val step: Double = (inputList.size.toDouble() / maxCount.toDouble())
            for (index in 0..<maxCount) {
                val realIndex: Int = (  step * index).toInt()
                // Because index stays below maxCount, realIndex stays below inputList.size here;
                // the check only guards against rounding.
                if (realIndex < inputList.size) {
                    steppedList.add(inputList.get(realIndex))
                }
            }
            steppedList
        }
    }

    @Throws(IOException::class)
    private fun saveBitmapToFile(bitmap: Bitmap, filePath: String) {
        val file = File(filePath)
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file)
            // Writes at full quality in the format that the file's extension names, PNG for any
            // other; a failed write is thrown on, so the caller gets no result map.
            val format = when (file.extension) {
                "jpg", "jpeg" -> Bitmap.CompressFormat.JPEG
                "webp" -> Bitmap.CompressFormat.WEBP
                else -> Bitmap.CompressFormat.PNG
            }
            if (!bitmap.compress(format, 100, fos)) {
                throw IOException("could not write $filePath")
            }
            fos.flush()
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        } finally {
            // The stream is closed on both success and failure; close runs after the rethrow in
            // the catch block.
            fos?.close()
        }
    }
}
