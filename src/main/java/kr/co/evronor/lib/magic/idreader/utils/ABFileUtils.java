/*
 * Static helpers for the app's file work: they check and create directories, write a Bitmap as
 * JPEG or raw bytes to disk, read an asset as text or copy one to internal storage, list and
 * delete files, and split names out of paths. The directory-plus-name savers call createDirectory
 * first, then the single-path saver, and return the joined path or null. I/O failures are printed
 * and returned as false or null instead of being thrown.
 */
package kr.co.evronor.lib.magic.idreader.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ABFileUtils
{
	/**
	 * JPEG quality on the 0 to 100 scale, used when a Bitmap is saved without an explicit quality.
	 */
	private final static int BITMAP_DEFAULT_COMPRESSOR_QUALITY = 90;

	public static boolean isExist(String filePath)
	{
		File file = new File(filePath);
		return file.exists();
	}

	public static boolean createDirectory(String directoryPath)
	{
		File file = new File(directoryPath);
		// An existing path counts as success even when it is a plain file rather than a directory.
		if(file.exists())
			return true;

		return file.mkdirs();
	}

	public static String saveImageFile(Bitmap image, String directoryName, String fileName)
	{
		if(!ABFileUtils.createDirectory(directoryName))
			return null;

		// No separator is inserted, so directoryName must end with one: "/x/img/" + "a.jpg" gives
		// "/x/img/a.jpg", while "/x/img" would give "/x/imga.jpg".
		String filePath = directoryName + fileName;

		if(ABFileUtils.saveImageFile(image, filePath))
			return filePath;

		return null;
	}

	public static boolean saveImageFile(Bitmap image, String filePath)
	{
		return saveImageFile(image, filePath, BITMAP_DEFAULT_COMPRESSOR_QUALITY);
	}

	public static boolean saveImageFile(Bitmap image, String filePath, int quality)
	{
		try(FileOutputStream outputStream = new FileOutputStream(filePath))
		{
			// compress returns false when encoding fails, and that becomes the result; any
			// exception, including one from a null image, ends in false through the catch.
			boolean compressed = image.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
			outputStream.flush();
			return compressed;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	public static String saveImageFile(byte[] image, String directoryName, String fileName)
	{
		if(!ABFileUtils.createDirectory(directoryName))
			return null;

		// Same path rule as the Bitmap overload: directoryName needs a trailing separator.
		String filePath = directoryName + fileName;

		if(ABFileUtils.saveImageFile(image, filePath))
			return filePath;

		return null;
	}

	public static boolean saveImageFile(byte[] image, String filePath)
	{
		try(FileOutputStream outputStream = new FileOutputStream(filePath))
		{
			// The bytes are written exactly as given, with no encoding, so they must already form
			// a complete image file.
			outputStream.write(image);

			return true;
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	public static String readJSONFile(Context ctx, String filePath)
	{
		AssetManager assetManager = ctx.getResources().getAssets();
		try(InputStream is = assetManager.open(filePath);
			BufferedReader r = new BufferedReader(new InputStreamReader(is)))
		{
			// Reads in chunks of up to 1M chars. A full chunk is appended whole; a shorter read is
			// copied char by char so that only its first len chars count. For example, a 300-char
			// asset gives one read of 300, copied by the loop.
			char[] buf = new char[1024 * 1024]; //1MB
			int len = 0;

			StringBuilder jsonBuf = new StringBuilder();
			while((len = r.read(buf)) != -1)
			{
				if(len == buf.length)
				{
					jsonBuf.append(buf);
				}
				else
				{
					for(int i = 0; i < len; ++i)
					{
						jsonBuf.append(buf[i]);
					}
				}
			}

			return jsonBuf.toString();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	public static String readDataFile(Context ctx, String filePath)
	{

		File f = null;

		try
		{
			// copy the asset to internal storage once, then reuse the copy
			f = ctx.getFileStreamPath("data");
			// The copy always uses the fixed name "data", and this check ignores filePath, so once
			// the copy exists every call returns it, whichever asset is named.
			if(!f.exists())
			{
				try(InputStream is = ctx.getResources().getAssets().open(filePath);
					FileOutputStream fout = new FileOutputStream(f))
				{
					byte[] buf = new byte[1024];
					int size = 0;
					while((size = is.read(buf)) != -1)
					{
						fout.write(buf, 0, size);
					}
				}
			}

			// Returns the copy's absolute path, not its contents.
			return f.getAbsolutePath();
		}
		catch(Exception e){
			e.printStackTrace();
			// A copy cut short is removed, so the next call copies the asset again.
			if(f != null)
				f.delete();
		}

		return null;

	}

	public static ArrayList<String> getChildFilePaths(String directoryPath)
	{
		ArrayList<String> filePaths = new ArrayList<String>();
		if(!ABFileUtils.isExist(directoryPath))
			return filePaths;
		File file = new File(directoryPath);
		// listFiles gives null when the path is not a readable directory; that case and an empty
		// directory both give an empty list. Subdirectories are skipped, not searched.
		File[] files = file.listFiles();
		if(files == null || files.length == 0)
			return filePaths;
		for(File f : files)
		{
			if(f.isDirectory())
				continue;
			filePaths.add(f.getAbsolutePath());
		}

		return filePaths;
	}

	public static boolean removeFile(String filePath)
	{
		File file = new File(filePath);
		// delete returns false when the file is missing or is a non-empty directory.
		return file.delete();
	}

	public static boolean removeDirectory(String directoryPath)
	{
		File file = new File(directoryPath);
		if(!file.exists())
			return false;

		// A null listing means the path is not a listable directory, so it is deleted directly.
		File[] child = file.listFiles();
		if(child == null)
			return file.delete();

		// Children are removed depth first so that each directory is empty before its own delete.
		// Their results are ignored, and anything left behind makes the final delete return false.
		for(File f : child)
		{
			if(f.isDirectory())
				ABFileUtils.removeDirectory(f.getAbsolutePath());
			else
				f.delete();
		}

		return file.delete();
	}

	public static String getFileName(String filePath, boolean containExtension)
	{
		// Keeps the text after the last separator: "/a/b/photo.jpg" gives "photo.jpg", or "photo"
		// without the extension, and a name with no dot comes back whole. split drops trailing
		// empty parts, so "/a/b/" gives "b", and "/" alone gives an empty array and so null.
		String[] split = filePath.split(File.separator);
		int length = split.length;
		if(length == 0)
			return null;
		String fileName = split[length - 1];

		if(containExtension)
			return fileName;
		else if(fileName.lastIndexOf('.') < 0)
			return fileName;
		else
			return fileName.substring(0, fileName.lastIndexOf('.'));
	}

	public static String getFileName(String filePath)
	{
		return getFileName(filePath, true);
	}

	public static String getOnlyFileName(String filePath)
	{
		return ABFileUtils.getFileName(filePath, false);
	}

	public static String getExtention(String fileName)
	{
		// Returns the text after the last dot: "photo.jpg" gives "jpg". With no dot, lastIndexOf
		// is -1, so the whole name is returned.
		return fileName.substring(fileName.lastIndexOf('.') + 1);
	}
}
