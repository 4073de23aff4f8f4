/*
 * Exports a workbook, word-processing document or presentation model as an OOXML package, and
 * encrypts it when a password value is present. writeTo picks an exporter by documentType (0
 * workbook, 1 document, 2 presentation) and lets it write the package parts into its folder.
 * replaceWithBackup then zips that folder through zipFolder, collectFiles and writeZip. The zip
 * step runs on the exporter's thread pool, so it works only after writeTo has set exporter. The
 * files list is shared state that zipFolder clears and refills on each call.
 */
package emo.fc.image;

import android.util.Log;

import emo.fc.image.OoxmlEncryptor;
import app.convert.FileDataWriter;
import emo.doors.DoorsSheet;
import emo.fc.h.animation.PptExporter;
import emo.fc.h.docx.WordExporter;
import emo.fc.oox.xlsx.SSToXLSX;
import emo.commonkit.BitFlags;
import emo.main.MainApp;
import emo.pg.model.Presentation;
import emo.spreadsheet.WorkBook;
import emo.wp.model.WPDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.zip.ParallelScatterZipCreator;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.parallel.InputStreamSupplier;
import org.apache.commons.io.input.NullInputStream;

public class OoxmlZipExporter implements FileDataWriter {
	/**
	 * Depth-first, name-sorted folders and files to pack, filled by collectFiles and read by
	 * writeZip.
	 */
	private final List<File> files = new ArrayList<>() ;
	private String outputPath;
	private int outputIndex;
	/**
	 * Exporter built by the last writeTo call; its folder, paths and thread pool drive the zip
	 * step, and dispose releases it.
	 */
	private AbstractFileWriter exporter;
	private int documentType;
	public OoxmlZipExporter(int type){
		this.documentType = type;
	}
	@Override
	public void open() {
		
	}

	/**
	 * 注意获取文件的相对路径
	 * @throws IOException
	 * @throws ExecutionException 
	 * @throws InterruptedException 
	 */
	public void   writeZip (String folder,String zipFileName,List<File> files) throws IOException, ExecutionException, InterruptedException{
      // Entries are compressed in parallel on the exporter's pool, so exporter must be non-null
      // here; they are merged into the archive only when creator.writeTo runs below.
      final ParallelScatterZipCreator creator=new ParallelScatterZipCreator(exporter.getCreateXmlFileThreadPool());
		OutputStream out = new FileOutputStream(zipFileName);
		ZipArchiveOutputStream zip = new ZipArchiveOutputStream(out);
		zip.setEncoding("UTF-8");
		for (int i = 0; i < files.size(); i++) {
			File f = files.get(i);
			// The stream is opened lazily when the creator compresses the entry; folders, and
			// files that are gone by then, yield an empty stream so the entry is still written.
			InputStreamSupplier inputStreamSupplier =() -> {
				try {
					return f.isDirectory()? new NullInputStream(0) : new FileInputStream(f);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				return new NullInputStream(0);
			};
			String name =relativeEntryName(f,folder);
			ZipArchiveEntry archiveEntry =new ZipArchiveEntry(name);
			archiveEntry.setMethod(ZipOutputStream.DEFLATED);
			archiveEntry.setSize(f.length());
			// regular file, rw-rw-r--
			 archiveEntry.setUnixMode(33204);
			creator.addArchiveEntry(archiveEntry, inputStreamSupplier);
		}
		try {
			// Blocks until every scattered entry is compressed and copied into zip; the finally
			// closes zip before the file stream even if that fails.
			creator.writeTo(zip);
		} finally {
			zip.close();
			out.close();
		}
	}

	/**
	 * Adds each folder before its contents, including the root folder itself, and sorts children
	 * by name so the entry order is stable from run to run.
	 */
	private void collectFiles(File dir) {
		String filePath = dir.toString();
		if (dir.isDirectory()) {
			if (filePath.length() > 0)
				files.add(dir);
			File[] als = dir.listFiles();//如果dir是文件，als是null
			if (als != null) {
				Arrays.sort(als);
				for (File alsp : als) {
					if (alsp != null)
						collectFiles(alsp);
				}
			}
		} else {
			if (dir.isFile())//判断file是否为文件
				files.add(dir);
		}
	}
	/**
	 * Cuts base plus one separator and switches to forward slashes, then gives folders a trailing
	 * slash: with base "/tmp/p", "/tmp/p/word/document.xml" becomes "word/document.xml",
	 * "/tmp/p/word" becomes "word/" and the root becomes "/". Base must not end with a separator,
	 * because one more character is dropped after it; paths outside base are kept whole.
	 */
	private String relativeEntryName(File file, String base) {
		String zipName = file.toString();
		if (zipName.startsWith(base)) {
			zipName = zipName.substring(base.length());
			if (zipName.length() > 0) {
				zipName = zipName.substring(1)
						.replace(File.separator, "/")
						.replace("\\", "/");
			}
		}
		if (file.isDirectory()) {
			zipName = zipName + "/";
		}
		return zipName;
	}

	@Override
	public void flush() {
	}

	@Override
	public void dispose() {
		if (exporter != null) {
			exporter.dispose();
			exporter = null;
		}
		outputPath = null;
	}

	@Override
	public byte[] toBytes() {
		return null;
	}
	
	/**
	 * Returns false instead of throwing on any failure; the elapsed milliseconds are logged.
	 */
	public boolean zipFolder(String sourceFolder,String filePath) {
		try{
			long time = System.currentTimeMillis();
			File dir =new File(sourceFolder);
			files.clear();
			collectFiles(dir);
			writeZip(sourceFolder,filePath,files);
			Log.i("wpppzip",""+(System.currentTimeMillis()-time));
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}



	@Override
	public boolean writeTo(Object model, File file, String filePath) throws Exception {
		if (null == model || null == file || null == filePath) {
			return false;
		}

		File encrytmpFile = null;

		// The value read from the parent's getDisplayName is used as the password; a null or empty
		// value means a plain, unencrypted export.
		String passWord = null;
		DoorsSheet sheet;
		switch (documentType) {
			case 0:
				passWord = ((WorkBook)model).getParent().getDisplayName();
				break;
			case 1:
				sheet = ((WPDocument)model).getSysSheet();
				if (sheet == null) {
					passWord = null;
				}else {
					passWord = sheet.getParent().getDisplayName();
				}
				break;
			case 2:
				sheet = ((Presentation)model).getMainSheet();
				if (sheet == null) {
					passWord = null;
				}else {
					passWord = sheet.getParent().getDisplayName();
				}
				break;
			default:
				return false;
		}

		if (passWord == null || passWord.length() <= 0 ){
			switch (documentType) {
				case 0:
					exporter = new SSToXLSX(documentType,(WorkBook)model, file, filePath);
					break;
				case 1:
					if (((WPDocument)model).getSysSheet() == null || ((WPDocument)model).getAuxSheet() == null)
						return false;
					exporter = new WordExporter(documentType,(WPDocument)model, file, filePath);
					break;
				case 2:
					if (this.outputPath != null) {
						exporter = new PptExporter(this.documentType, (Presentation)model, new File(outputPath), outputPath, outputIndex);
					}else {
						exporter = new PptExporter(documentType,(Presentation)model, file, filePath);
					}
					break;
				default:
					return false;
			}

			if (!exporter.processMain()) {
				return false;
			}
		}else {//加密
			// The encrypted path first writes the package to a temp file with the target's name
			// under the temp folder, removing any leftover copy before the exporter uses it.
			String tmpPath = BitFlags.getTempDir() + "ooxmlEncryptWrite" + File.separator;
			if (!new File(tmpPath).exists()) {
				new File(tmpPath).mkdirs();
			}
			tmpPath += filePath.substring(filePath.lastIndexOf(File.separator) + 1);
			encrytmpFile = new File(tmpPath);
			if (encrytmpFile.exists()) {
				encrytmpFile.delete();
			}
			encrytmpFile.createNewFile();
			switch (documentType) {
				case 0:
					exporter = new SSToXLSX(documentType,(WorkBook)model, encrytmpFile, tmpPath);
					break;
				case 1:
					if (((WPDocument)model).getSysSheet() == null || ((WPDocument)model).getAuxSheet() == null)
						return false;
					exporter = new WordExporter(documentType,(WPDocument)model, encrytmpFile, tmpPath);
					break;
				case 2:
					exporter = new PptExporter(documentType,(Presentation)model, encrytmpFile, tmpPath);
					break;
				default:
					return false;
			}

			if (!exporter.processMain()) {
				return false;
			}

		}

		// Metadata, root relationships and content types are written after the main parts, and
		// every pending write must finish before zipping.
		if (exporter.folder != null && exporter.filePath != null) {

			exporter.processMetaData();

			if (exporter.rootRelShip != null) {
				if (exporter.rootRelShip.hasRelationships()) {
					exporter.writeRelsFile(exporter.folder, "", exporter.rootRelShip);
				}
			}
			if (exporter.contentType != null) {
				exporter.writeContentType();
			}
			if (!exporter.waitForAllFutureGet()){
				return false;
			}

			// If the target's name differs from the app's current file name, the folder is zipped
			// straight to filePath and the encryption step is not reached. Otherwise it is zipped
			// to the exporter's filePath, and an encrypted export then encrypts the temp package
			// into file and deletes the temp copy.
			if (!MainApp.getInstance().getFName().equals(file.getName())) {
				return replaceWithBackup(exporter.folder, filePath);
			}else{
				if (!replaceWithBackup(exporter.folder, exporter.filePath)) {
					return false;
				}
				if (passWord != null && passWord.length() > 0 && encrytmpFile != null && encrytmpFile.exists()) {//加密
					OoxmlEncryptor encryptor = new OoxmlEncryptor();
					try {
						return encryptor.encrypt(passWord, file, encrytmpFile);
					} finally {
						encrytmpFile.delete();
					}
				}else {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Zips folder beside the target as file plus "_bak" ("a.docx" gives "a.docx_bak"), then
	 * deletes the target and renames the backup onto it. An archive under 1024 bytes counts as
	 * failed and leaves the target untouched.
	 */
	private boolean replaceWithBackup(String folder, String file) {
		File src = new File(file);
		String output = file + "_bak";
		boolean zip = zipFolder(folder, output);
		File out = new File(output);
		if (out.length() < 1024) {
			return false;
		}
		if (zip) {
			src.delete();
			if (!out.renameTo(src)) {
				return false;
			}
			return true;
		}else {
			if (out.exists()) out.delete();
		}
		return false;
	}
}
