/*
 * Turns a shape's media or a chosen sound into sound records in the context's main stream, and
 * embeds the sound's file bytes in the context's separate sound-data stream. setSound and
 * writeObject bind the context and stream and decide soundId, which the private writers and
 * writeSoundId then use. Built-in sounds and external files are remembered in the context, so a
 * repeat request reuses the first ID instead of embedding the data again. Every new sound takes
 * its ID from the effect writer's nextSerial.
 */
package emo.frame.shape;

import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import emo.commonkit.CommonFiles;
import emo.commonkit.media.Media;
import emo.commonkit.BitFlags;
import emo.fc.f.animation.AnimationEffectWriter;
import emo.main.MainControl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 声音信息写入器
 * 
 */
public class SoundShapeWriter {

	private AnimationEffectWriter model;

	public SoundShapeWriter(AnimationEffectWriter effects) {
		this.model = effects;
	}

	private ShapeContext context;

	private RandomAccessStream stream;

	private int soundId;

	/**
	 * 写Sound记录。
	 */
	private void writeMedia(Media media) throws IOException {
		// Sound Container 头
		int crcSize = 32;
		FcShapeLayout.writeRecordHeader(4110, 0x0f, crcSize, stream);
		// Sound Atom 头
		FcShapeLayout.writeRecordHeader(4100, 0x00, 8, stream);
		// 声音ＩＤ
		stream.skipBytes(soundId);
		// 循环与倒回标记
		stream.skipTo((media.isLoop() ? 1 : 0) | (media.isRewind() ? 2 : 0));
		stream.truncate(2);

		FcShapeLayout.writeRecordHeader(4114, 0x00, 8, stream);
		stream.skipBytes(FcShapeLayout.toTrackTime(media.getStart(), 0, 0));
		stream.skipBytes(FcShapeLayout.toTrackTime(media.getEnd(), 0, 0));
	}

	private void writeMediaFile(Media media, int type) throws IOException {

		String voiceName = media.getFileName().trim();

		// Names containing "$(" are copied to a temp file named from the "$" onward. Copy errors
		// are swallowed, and once the temp name has been taken, voiceName points at it even if the
		// copy failed.
		if (voiceName.indexOf("$(") != -1) {
			// 将内置对象复制到临时文件
			RandomAccessStream is = null;
			RandomAccessStream os = null;
			try {
				is = BitFlags.openPath(voiceName,
						"r", MainControl.isWeb);
				voiceName = BitFlags.getTempPath(voiceName.substring(voiceName.indexOf("$"),
						voiceName.length()));

				os = BitFlags.openPath(voiceName, "rw",
						MainControl.isWeb);
				is.skip(0);
				CommonFiles.copyStream(is, os, is.getLength());
			} catch (IOException e) {
				// 复制失败时忽略
			} finally {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			}
		}

		soundId = model.nextSerial();
		context.addSound();

		// Type 6 writes a video record and type 5 a wave record unless it is a narration;
		// narrations also get narration records, so a type 5 narration writes only those.
		if (type == 6) {
			writeVideo(media, voiceName);
		} else if (type == 5 && !media.isNarration()) {
			writeWave(media, voiceName);
		}

		if (media.isNarration()) {
			writeNarration(voiceName);
		}
	}

	/**
	 * 写视频。
	 */
	private void writeVideo(Media media, String voiceName) throws IOException {
		// The body is the inner container (8-byte header plus 24 + 2n); for "a.avi" (n = 5) that
		// gives 34 inside and 42 outside.
		int crcSize = voiceName.length() * 2 + 8 + 24;

		// The suffix test is case-sensitive, so ".AVI" selects 0x1007.
		int id = (voiceName.endsWith(".avi") ? 0x1006 : 0x1007);
		FcShapeLayout.writeRecordHeader(id, 0x0f, crcSize, stream);

		// Sound Container Atom 头
		FcShapeLayout.writeRecordHeader(4101, 0x0f, 24 + voiceName.length() * 2, stream);
		// Sound Atom 头

		FcShapeLayout.writeRecordHeader(4100, 0x00, 8, stream);
		// 声音ＩＤ
		stream.skipBytes(soundId);
		// 循环与倒回标记
		stream.skipBytes((media.isLoop() ? 1 : 0) | (media.isRewind() ? 2 : 0));

		FcShapeLayout.writeRecordHeader(0xfba, 0x00, voiceName.length() * 2, stream);
		stream.writeString(voiceName);
	}

	/**
	 * 写声音注释
	 */
	private void writeNarration(String voiceName) throws IOException {
		// Sound Container 头
		int crcSize = 32;
		FcShapeLayout.writeRecordHeader(4111, 0x0f, crcSize, stream);

		// Sound Atom 头
		FcShapeLayout.writeRecordHeader(4100, 0x00, 8, stream);
		// 声音ＩＤ
		stream.skipBytes(soundId);
		stream.truncate(4);

		FcShapeLayout.writeRecordHeader(0x1013, 0x11, 8, stream);
		// 声音ＩＤ
		stream.skipBytes(soundId);
		stream.truncate(4);

		// Narration data is always read from the file at voiceName, and a missing file quietly
		// writes nothing.
		writeSoundData(null, voiceName);
	}

	/**
	 * 写声音。
	 */
	private void writeWave(Media media, String name) throws IOException {
		// The body is the 16-byte sound atom plus an 8-byte string header and 2 bytes per
		// character; "bell.wav" gives 40.
		int crcSize = name.length() * 2 + 24;

		int id = (name.endsWith(".wav") ? 0x1010 : 0x100d);
		FcShapeLayout.writeRecordHeader(id, 0x0f, crcSize, stream);

		// Sound Atom 头
		FcShapeLayout.writeRecordHeader(4100, 0x00, 8, stream);
		stream.skipBytes(soundId);
		stream.skipBytes((media.isLoop() ? 1 : 0) | (media.isRewind() ? 2 : 0));

		FcShapeLayout.writeRecordHeader(0xfba, 0x00, name.length() * 2, stream);
		stream.writeString(name);
	}

	/**
	 * Writes the current soundId into the caller's buffer, not into the context stream.
	 */
	private void writeSoundId(RandomAccessStream output) throws IOException {
		FcShapeLayout.writeRecordHeader(3009, 0, 4, output);
		output.skipBytes(soundId);
	}

	/**
	 * Indexed directly by sound flag; setSound reads it only for flags 2 to 19.
	 */
	private String soundNames[] = new String[] { "[No Sound]",
			"[Stop Previous Sound]", "Ding.wav", "Explosion.wav",
			"Drumroll.wav", "CashRegister.wav", "Chime.wav", "Laser.wav",
			"ClangingMetal.wav", "Caution.wav", "MetalPress.wav", "Ding2.wav",
			"Horn.wav", "Horn2.wav", "Horn3.wav", "Bubble.wav", "Gun.wav",
			"ScreechingBreaks.wav", "Applause.wav", "Camera.wav" };

	private boolean writeSoundData(RandomAccessStream sound, String voiceName) throws IOException {

		boolean ret = false;
		RandomAccessStream input = null;
		RandomAccessStream output = null;
		try {
			input = sound;
			if (input == null) {
				File file = new File(voiceName);
				if (!file.exists()) {
					return false;
				}
				input = BitFlags.openFile(file, "r", false);
			}
			output = context.getSoundDataStream();

			// The list header is written only before the first embedded sound of the context.
			if (context.getSoundDataCount() == 0) {
				FcShapeLayout.writeRecordHeader(2020, 0x5f, 0, output);
				FcShapeLayout.writeRecordHeader(2021, 0x0, 4, output);
				// 不写声音个数
				output.truncate(4);
			}

			context.addSoundData();

			// 2022资源的开始
			int startPos = output.getMark();
			FcShapeLayout.writeRecordHeader(2022, 0x0f, 0, output);

			// Keeps the text after the last separator; with no separator lastIndexOf gives -1, so
			// the whole name is kept.
			String name = voiceName.substring(
					voiceName.lastIndexOf(java.io.File.separator) + 1,
					voiceName.length());
			FcShapeLayout.writeRecordHeader(0xfba, 0x0, name.length() * 2, output);
			output.writeString(name);

			FcShapeLayout.writeRecordHeader(0xfba, 0x10, 8, output);
			output.writeInt(771774208);
			output.writeInt(1090541056);

			name = Integer.toString(soundId);
			FcShapeLayout.writeRecordHeader(0xfba, 0x20, name.length() * 2, output);
			output.writeString(name);

			// The raw bytes follow after rewinding the input to 0, then the 2022 container length
			// is patched, excluding its own 8-byte header.
			FcShapeLayout.writeRecordHeader(2023, 0x0, input.getLength(), output);
			input.skip(0);
			CommonFiles.copyStream(input, output, input.getLength());

			// 写记录大小
			output.writeRange(startPos + 4, output.getMark() - startPos - 8);

			return true;
		} catch (IOException ex) {
			ret = false;
		} finally {
			if (input != null) {
				input.close();
			}
		}
		return ret;
	}

	public int getSoundId() {
		return soundId;
	}

	public void setSound(int soundFlag, String soundFile, ShapeContext context)
			throws IOException {

		this.context = context;
		this.stream = context.getStream();
		// Flags up to 19, or no file, use the built-in table; a flag already in the table reuses
		// its stored ID, e.g. flag 3 the second time.
		if (soundFile == null || soundFlag <= 19) {
			int size = context.getBuiltinSounds().size();
			for (int i = 0; i < size; i++) {
				int[] sound = context.getBuiltinSounds().get(i);
				if (sound[0] == soundFlag) {
					soundId = sound[1];
					return;
				}
			}
			// A new built-in sound is copied from the class-path resource into a temp stream and
			// registered before embedding; the result of writeSoundData is not checked here.
			if (soundFlag >= 2 && soundFlag <= 19) {
				soundId = model.nextSerial();
				context.addSound();
				RandomAccessStream tmp = BitFlags.openPath(
						BitFlags.getTempPath(".abs"), "rw", false);

				InputStream input = SoundShapeWriter.class.getResourceAsStream( "/emo/pg/res/sound/" + soundNames[soundFlag]);

				byte[] buffer = new byte[4096];
				try {
					for (int length = 0; (length = input.read(buffer)) != -1;) {
						tmp.write(buffer, 0, length);
					}
				} finally {
					input.close();
				}
				int[] sound = new int[] { soundFlag, soundId };
				context.getBuiltinSounds().add(sound);
				writeSoundData(tmp, soundNames[soundFlag]);
				return;
			}

		} else {
			// soundIds is keyed by the file's index in soundFiles; a null entry falls through to
			// soundId 0.
			if (context.getSoundFiles()
					.indexOf(soundFile) != -1) {
				Integer value = context.getSoundIds()
						.get(context.getSoundFiles().indexOf(soundFile));
				if (value != null) {
					soundId = value;
					return;
				}
			} else {
				soundId = model.nextSerial();
				if (writeSoundData(null, soundFile)) {
					context.addSound();
					context.getSoundFiles().add(soundFile);
					context.getSoundIds().put(
							context.getSoundFiles().size() - 1, soundId);
					return;
				} else {
					// When embedding fails, the serial just taken is handed back to the effect
					// writer through exitLevel, and soundId ends as 0.
					model.exitLevel();
				}
			}
		}
		// Reached by flags 0 and 1, flags below 0 or above 19 with no file, or a failed file, all
		// of which mean no sound.
		soundId = 0;
	}

	public void writeObject(ShapeObject obj, RandomAccessStream tmp, ShapeContext context)
			throws IOException {

		this.context = context;
		this.stream = context.getStream();

		// Shapes with no Media attached write no records at all, not even the ID atom.
		Media voice = (Media) obj.getDataByPointer();
		if (voice == null) {
			return;
		}

		int type = voice.getContentType();

		// Type 12 media gets a fresh ID and inline timing records, with no file embedded.
		if (type == 12) {
			soundId = model.nextSerial();
			context.addSound();
			writeMedia(voice);

		} else {
			if (voice.getFileName() == null) {
				return;
			}
			writeMediaFile(voice, type);
		}
		writeSoundId(tmp);
	}
}
