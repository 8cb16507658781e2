/*
 * Moves chart images between Android Bitmaps, wrapped in BufferedImage, and streams. write
 * compresses into the stream held by a MemoryCacheImageOutputStream, and every read overload ends
 * in BitmapFactory.decodeStream. Reads by asset name or File open assets through the static
 * Context, so setContext must be called before them. Reads by URL open a connection and pass its
 * stream to the same decoder.
 */
package lt.selmera.chart.android.stubs.javax.imageio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import lt.selmera.chart.android.stubs.java.awt.image.BufferedImage;
import lt.selmera.chart.android.stubs.javax.imageio.stream.MemoryCacheImageInputStream;
import lt.selmera.chart.android.stubs.javax.imageio.stream.MemoryCacheImageOutputStream;

public class ImageIO {
	
	/**
	 * The match ignores case, so "jpeg" and "JPG" both count; null gives false, which makes write
	 * fall back to PNG.
	 */
	private static boolean isJPGName(String formatName){
		if(formatName == null)
			return false;
		String upper = formatName.toUpperCase();		
		return upper.equals("JPG") || upper.equals("JPEG");
	}
	
	public static void write(BufferedImage image, String name, MemoryCacheImageOutputStream output) throws IOException {
		Bitmap bitmap = image.getBitmap();
		// Quality 90 affects JPEG only, since Android ignores it for PNG; a false result from
		// compress becomes an IOException.
		boolean result = bitmap.compress(isJPGName(name) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, output.getStream());			
		if(!result)
			throw new IOException();
	}

	public static BufferedImage read(MemoryCacheImageInputStream stream) throws IOException {
		// decodeStream returns null for data it cannot decode, and that is turned into an
		// IOException rather than a null image.
		Bitmap bitmap = BitmapFactory.decodeStream(stream.getStream());
		if(bitmap != null)
			return new BufferedImage(bitmap);
		else			
			throw new IOException();
	}
	
	public static BufferedImage read(InputStream stream) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeStream(stream);
		if(bitmap != null)
			return new BufferedImage(bitmap);
		else			
			throw new IOException();
	}
	
	public static BufferedImage read(File file) throws IOException {
		// Only the file's name is used, as an asset name, so the directory part plays no role.
		return read(file.getName());
	}
	
	/**
	 * Shared by every caller of the class and null until setContext is called.
	 */
	private static Context context = null;
	
	public static BufferedImage read(String assetName) throws IOException{
		if(context != null){
			// The asset stream is closed in finally, whether decoding succeeds or throws.
			InputStream in = context.getAssets().open(assetName);
			try{
				return read(in);
			}finally{
				in.close();
			}
		}else 
			throw new IllegalArgumentException("Current activity is not set.");
	}		
	
	public static void setContext(Context context){
		ImageIO.context = context;
	}
	
	public static Context getContext(){
		return ImageIO.context;
	}

	
	public static BufferedImage read(URL logoURL) throws IOException{
		try{
			URLConnection connection = logoURL.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream in = connection.getInputStream();
			try{
				return read(in);
			}finally{
				in.close();
			}
		}catch(IOException e){
			// Unlike the other overloads, a failed connection or decode is printed and null is
			// returned instead of an exception.
			e.printStackTrace();
		}
		return null;
	}
}
