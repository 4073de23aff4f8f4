package emo.fc.f.animation;

import emo.fc.ppt.animation.ShapeKindCheck;

import com.android.java.awt.Color;

import app.convert.DocBuilder;
import app.convert.RandomAccessStream;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import emo.commonkit.ColorUtil;
import emo.commonkit.CommonFiles;
import emo.commonobj.ConvertException;
import emo.commonobj.IntList;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.doors.info.SheetOptions;
import emo.fc.ReadTask;
import emo.fc.document.CompoundDocumentReader;
import emo.fc.document.SummaryInfoReader;
import emo.fc.f.writer.DocumentLoader;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.frame.shape.SlideRecordReader;
import emo.pg.model.Presentation;
import emo.pg.model.shape.AnimationInfo;
import emo.pg.model.slide.AnimationItem;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

public class PptImporter implements DocBuilder {

	public static boolean flagStatic = true;

	public char[] bulletDotPrefix, bulletSinglePrefix, bulletParenPrefix, bulletClosePrefix; // 项目符号前缀
	public byte backgroundType; // 背景类型
	public Color backgroundColor; // 背景颜色
	public IntObjectMap persistDirectory; // 持久化目录
	public IntObjectMap fontStore, colorStore; // 字体和颜色存储
	public HashMap<Integer, String> slideNames; // 幻灯片名称映射
	public IntObjectMap styleStore; // 样式存储
	protected Vector<String> stringPool; // 字符串池
	protected Hashtable<String, Integer> stringIndex; // 字符串索引
	private ShapeFactory shapeContext; // 形状上下文
	protected int slideCount; // 幻灯片数量
	private SlideShowReader buildState; // 构建状态
	protected SlideRecordReader drawingContainer; // 绘图容器
	private RandomAccessStream pptStream; // PPT输入流
	private int containerOffset, containerEnd; // 容器偏移和结束位置
	protected int headerVersion; // 头部版本
	public int editCounter; // 编辑计数器
	public DoorsSheet document; // 文档工作表
	protected DoorsSheet auxSheet; // 辅助工作表
	public int[] recordHeader; // 记录头部
	public ShapeInfo[] animationArray; // 动画数组
	public Vector<AnimationItem> mainAnimations, sequenceAnimations, interactiveAnimations; // 动画项向量
	public int animationCount; // 动画数量
	public HashMap<Integer, AnimationInfo> animationInfos; // 动画信息映射
	public boolean hasAnimations; // 是否有动画
	public Vector<String> sourceNames; // 原始名称
	public IntList summaryStorage, documentSummaryStorage; // 摘要和文档摘要存储
	public byte[] fillDataTrue, fillDataFalse; // 填充数据（真假值）
	public HashMap<Integer, int[]> pointerMap = new HashMap<Integer, int[]>(); // 指针映射
	private CompoundDocumentReader source; // 复合文档源
	public File inputFile; // 输入文件
	private String inputPath; // 输入路径
	private int currentUserOffset; // 当前用户偏移
	public ReadTask workBook; // 工作簿任务
	/** 1 once the shape reader has begun reading a page's drawing (ShapeRecordReader.setSlide sets it). */
	public int state;
	/** Picture bullet images of the document's blip collection (record 2040), by bullet index. */
	public Vector<Object> shapeList;
	/** Bullet entries of the outline text: those with automatic size, and those with a symbol bullet. */
	public IntList titleTable, bulletTable;

	public PptImporter(CompoundDocumentReader source, File f, ReadTask workBook) { this(source, f, workBook, true); }
	
	public PptImporter(CompoundDocumentReader source, File f, ReadTask workBook, boolean obd) {
		this.source = source;
		this.inputFile = f;
		this.inputPath = f.getPath();
		this.currentUserOffset = -1;
		this.workBook = workBook;
		flagStatic = obd;
	}
	
	public PptImporter(CompoundDocumentReader source, String fp, ReadTask workBook) { this(source, fp, workBook, true); }
	
	public PptImporter(CompoundDocumentReader source, String fp, ReadTask workBook, boolean obd) {
		this.source = source;
		this.inputFile = null;
		this.currentUserOffset = -1;
		this.inputPath = fp;
		this.workBook = workBook;
		flagStatic = obd;
	}

	private int readCurrentUserOffset() throws IOException, ConvertException { // 读取当前用户偏移
		pptStream.seek(2); // 跳过2字节
		int verVariant = pptStream.readUShort(); // 读取版本变体
		pptStream.seekRelative(4); // 相对定位4字节
		if (verVariant != 4086) { // 验证签名
			throw new ConvertException(1); // 抛出转换异常
		}
		pptStream.seekRelative(8); // 相对定位8字节
		int offset = pptStream.readInt(); // 读取偏移量
		return offset;
	}

	private void initRecordHeader() { // 初始化记录头部
		if (recordHeader == null) {
			recordHeader = new int[5];
		}
	}

	private void readDocumentRecords(int offset, Presentation docInfo) throws IOException, ConvertException { // 读取文档记录
		pptStream.seek(offset); // 定位到偏移
		ShapeKindCheck.readRecordHeader(pptStream, recordHeader); // 读取头部
		if (recordHeader[1] != 4085) { // 检查用户编辑记录类型
			pptStream.seek(pptStream.getLength() - 36); // 定位到末尾前36字节
			ShapeKindCheck.readRecordHeader(pptStream, recordHeader); // 重新读取头部
			if (recordHeader[1] != 4085) { // 再次检查
				pptStream.seek(pptStream.getLength() - 8); // 定位到末尾前8字节
				ShapeKindCheck.readRecordHeader(pptStream, recordHeader); // 再次读取
				while (recordHeader[1] != 4085 && pptStream.getPosition() > 8) {
					pptStream.seek(pptStream.getPosition() - 9); // 向前回退9字节
					ShapeKindCheck.readRecordHeader(pptStream, recordHeader); // 再次读取
				}
			}
		}

		if (recordHeader[1] == 4085) { // 处理用户编辑记录
			persistDirectory = new IntObjectMap(); // 初始化持久化目录
			HashSet<Long> visitedContainers = new HashSet<Long>();

			do {
				long containerPos = pptStream.getPosition();
				if (!visitedContainers.add(containerPos)) { // 已读取过的容器则退出
					break;
				}

				readContainerHeader(docInfo); // 读取容器头部

				readPersistIds(); // 读取持久化ID

				if (containerOffset == 0) { // 无偏移则退出
					break;
				}

				pptStream.seek(8 + containerOffset); // 定位到偏移后8字节

			} while (true);
		} else {
			throw new ConvertException(3); // 抛出转换异常
		}
	}

	private void readPersistIds() throws IOException { // 读取持久化ID
		pptStream.seek(containerEnd); // 定位到结束位置
		long markPos = pptStream.getPosition(); // 获取标记位置
		pptStream.seekRelative(4); // 相对定位4字节
		long endPos = pptStream.readInt() + markPos + 8; // 计算结束位置
		endPos = Math.min(endPos, (long) pptStream.getLength());
		while (pptStream.getPosition() < endPos) { // 循环读取ID
			int startId = pptStream.readShort(); // 读取起始ID
			int count = pptStream.readUShort(); // 读取计数
			count = count >> 4; // 右移4位
			while (count > 0 && pptStream.getPosition() < endPos) { // 读取项
				int value = pptStream.readInt(); // 读取值
				if (persistDirectory.get(startId) == null) { // 不存在则添加
					persistDirectory.put(startId, value);
				}
				count--; // 减少计数
				startId++; // 增加ID
			}
		}
	}

	private void readContainerHeader(Presentation info) throws IOException { // 读取容器头部
		headerVersion = pptStream.readInt(); // 读取头部版本
		pptStream.seekRelative(4); // 相对定位4字节
		containerOffset = pptStream.readInt(); // 读取容器偏移
		containerEnd = pptStream.readInt(); // 读取容器结束
		if (currentUserOffset == -1) { // 尚未读取
			pptStream.seekRelative(8); // 相对定位8字节
			currentUserOffset = pptStream.readShort(); // 读取当前用户偏移
			int viewMode = 0;
			switch (currentUserOffset) { // 根据偏移设置视图模式
			case 2:
			case 10:
				viewMode = 5;
				break;
			case 3:
				viewMode = 9;
				break;
			case 4:
				viewMode = 7;
				break;
			case 5:
				info.setViewIndex(8);
				return;
			case 8:
				viewMode = 3;
				break;
			default:
				info.setViewIndex(0);
				return;
			}

			info.setViewIndex(viewMode); // 设置视图模式
		}
	}

	public void readBackground(RandomAccessStream reader) throws IOException { // 读取背景
		backgroundType = -1; // 背景类型
		reader.seekRelative(3); // 相对定位
		byte type = reader.readByte(); // 读取背景类型
		if (type >= 0 && type <= 7) { // 检查有效范围
			backgroundType = type; // 设置背景类型
		} else {
			if (type == -1) // 无背景
				backgroundType = -3;
			reader.seek(reader.getPosition() - 4); // 回退
			int r = reader.readUByte(); // 读取红色成分
			int g = reader.readUByte(); // 读取绿色成分
			int b = reader.readUByte(); // 读取蓝色成分
			reader.seekRelative(1); // 相对定位
			backgroundColor = ColorUtil.getColor(r, g, b); // 创建颜色
		}
	}

	@Override
	public void prepareBuild() { // 准备构建
		FcShapeLayout.resetReadFlags(auxSheet); // 重置读取标志
	}

	@Override
	public void buildDispos() { // 构建处理
		dispose(); // 调用dispose
	}

	@Override
	public boolean buildFilePart(int partIndex) { // 构建文件部分
		if (this.buildState != null) { // 检查构建状态
			PptSlideReader helper = this.buildState.helper; // 获取助手
			if (helper != null) {
				try {
					helper.readPendingSlides(partIndex); // 读取部分

					if (!this.buildState.helper.isDeferred()) { // 检查是否构建所有
						this.buildState.helper.resetReadFlags(); // 重置读取标志
						this.buildState.helper.outlineBuilder.fixSlideIds(); // 全局幻灯片索引：补全跳转到后读幻灯片的动作
						if (!flagStatic) { // 备注页：幻灯片全部读完后读（静态读取时 SlideShowReader.load 已读）
							this.buildState.helper.readNotePages();
						}
					}

					this.prepareBuild(); // 准备构建
				} catch (IOException e1) {
					e1.printStackTrace(); // 打印异常
				}
			}
		}

		return true; // 返回成功
	}

	public ShapeFactory getShapeContext() { // 获取形状上下文
		if (this.shapeContext == null) {
			this.shapeContext = new ShapeFactory(); // 创建形状工厂
		}
		return this.shapeContext;
	}

	@Override
	public void finishBuild() { // 完成构建
		CommonFiles.cleanup();
	}

	@Override
	public void dispose() { // 释放资源
		if (this.buildState != null) {
			this.buildState.release(); // 释放构建状态
		}
		if (this.pptStream != null) {
			this.pptStream.dispose(); // 释放输入流
			this.pptStream = null;
		}
		if (this.summaryStorage != null) {
			this.summaryStorage.clear(); // 释放摘要存储
			this.summaryStorage = null;
		}
		if (this.documentSummaryStorage != null) {
			this.documentSummaryStorage.clear(); // 释放文档摘要存储
			this.documentSummaryStorage = null;
		}
		if (this.colorStore != null) {
			this.colorStore.clear(); // 清空颜色存储
			this.colorStore = null;
		}
		if (this.slideNames != null) {
			this.slideNames.clear(); // 清空幻灯片名称
			this.slideNames = null;
		}
		if (this.fontStore != null) {
			this.fontStore.clear(); // 清空字体存储
			this.fontStore = null;
		}
		if (this.styleStore != null) {
			this.styleStore.clear(); // 清空样式存储
			this.styleStore = null;
		}
		if (this.mainAnimations != null) {
			this.mainAnimations.clear(); // 清空主动画
			this.mainAnimations = null;
		}
		if (this.animationInfos != null) {
			this.animationInfos.clear(); // 清空动画信息
			this.animationInfos = null;
		}
		if (this.pointerMap != null) {
			this.pointerMap.clear(); // 清空指针映射
			this.pointerMap = null;
		}
		if (this.stringIndex != null) {
			this.stringIndex.clear(); // 清空字符串索引
			this.stringIndex = null;
		}
		if (this.stringPool != null) {
			this.stringPool.clear(); // 清空字符串池
			this.stringPool = null;
		}
		if (this.animationArray != null) {
			this.animationArray = null; // 清空动画数组
		}
		if (this.persistDirectory != null) {
			this.persistDirectory.clear(); // 清空持久化目录
			this.persistDirectory = null;
		}
		if (this.recordHeader != null) {
			this.recordHeader = null; // 清空记录头部
		}
		if (this.backgroundColor != null) {
			this.backgroundColor = null; // 清空背景颜色
		}
		if (this.sourceNames != null) {
			this.sourceNames.clear(); // 清空源名称
			this.sourceNames = null;
		}
		if (this.drawingContainer != null) {
			this.drawingContainer.release(); // 释放绘图容器
			this.drawingContainer = null;
		}
		if (this.shapeContext != null) {
			this.shapeContext.release(); // 释放形状上下文
			this.shapeContext = null;
		}
		if (this.source != null) {
			this.source.close(); // 释放源
			this.source = null;
		}
		this.inputFile = null; // 清空输入文件
		this.editCounter = 0; // 重置编辑计数器
	}

	@Override
	public void buildPart(int type) throws Exception { // 构建部分
		initRecordHeader(); // 初始化头部
		DoorsSheet xbook = null;
		if(type == 1){
			xbook = DoorsRegistry.createSheet(inputPath); // 加载工作表
		}else{
			xbook = DoorsRegistry.createSheet(inputPath); // 创建工作表
		}
		document = xbook;
		if (document == null) {
			return;
		}
		if (source.isItemStorage())
			document.setScrap(true);
		String password = source.getTitle();
		if (password != null && password.length() > 0) {
			DoorsWorkbook ebook = document.getParent();
			ebook.setPassword(password);
			SheetOptions.setDoorsLimit(ebook, source.getKeyA());
			SheetOptions.setDoorsCount(ebook, source.getKeyB());
		}

		if (type == 1) {
			if (source.getFileFlags() == 1 && source.getPassword() != null) {
				document.getParent().setFilePath(source.getPassword());
			} else if (source.getFileFlags() == 2) {
				document.getParent().setProtected(true); // 打开文档保护
			}
		}

		this.auxSheet = document.getAuxSheet(); // 获取辅助工作表

		Presentation docInfo = new Presentation(document); // 创建文档信息
		docInfo.setFromPpt(); // 设置为从PPT
		document.setCellObjectForFC(100, 0, docInfo); // 设置单元格对象
		openDocument(type, source, docInfo); // 打开文档
	}

	public char[] getBulletPrefix(short type) { // 获取项目符号前缀
		char[] bulletChars = null;

		switch (type) {
		case 0:
		case 1:
		case 3:
		case 6:
		case 7:
		case 38:
			if (null == bulletDotPrefix) { // 点号
				bulletChars = new char[2];
				bulletDotPrefix = bulletChars;
				bulletDotPrefix[1] = '.';
			}
			bulletChars = bulletDotPrefix;
			break;

		case 13:
		case 16:
		case 18:
		case 19:
		case 26:
			if (null == bulletSinglePrefix) { // 单个
				bulletSinglePrefix = new char[1];
			}
			bulletChars = bulletSinglePrefix;
			break;

		case 2:
		case 5:
		case 9:
			if (null == bulletClosePrefix) { // 关闭
				bulletChars = new char[2];
				bulletClosePrefix = bulletChars;
				bulletClosePrefix[1] = ')';
			}
			bulletChars = bulletClosePrefix;
			break;

		case 8:
		case 10:
		case 12:
			if (null == bulletParenPrefix) { // 加括号
				bulletChars = new char[3];
				bulletParenPrefix = bulletChars;
				bulletParenPrefix[0] = '(';
				bulletParenPrefix[2] = ')';
			}
			bulletChars = bulletParenPrefix;
			break;

		default:
			if (null == bulletDotPrefix) {
				bulletChars = new char[2];
				bulletDotPrefix = bulletChars;
				bulletDotPrefix[1] = '.';
			}
			bulletChars = bulletDotPrefix;
			break;
		}
		return bulletChars;
	}

	@Override
	public int getPartCount() { return 6; }

	@Override
	public DoorsWorkbook getBinder() {
		DoorsWorkbook ebook = null;
		if (this.document != null) {
			ebook = this.document.getParent();
		}
		return ebook;
	}

	@Override
	public DocumentLoader.Dos getDos() {
		return null;
	}

	@Override
	public int getType() { return 0;}

	public byte[] getFillData(boolean isDesign) {
		if (isDesign) {
			if (fillDataTrue == null) {
				fillDataTrue = new byte[9];
				fillDataTrue[0] = 1;
			}
			return fillDataTrue;
		} else {
			if (fillDataFalse == null) {
				fillDataFalse = new byte[9];
				fillDataFalse[0] = 2;
			}
			return fillDataFalse;
		}
	}

	@Override
	public boolean isBuildAll() {
		boolean flag = true;

		if (this.buildState != null) {
			PptSlideReader helper = this.buildState.helper;
			if (helper != null) {
				flag = !helper.isDeferred();
			}
		}

		return flag;
	}

	// 创建动画单元格对象
	public void buildAnimations(ShapeFactory drawing, DoorsSheet sheet) {
		if (this.animationInfos != null && this.animationInfos.size() > 0) {
			this.sequenceAnimations = new Vector<AnimationItem>();
			AnimationItem lastAItem = null;
			for (int i = 0; i <= this.animationCount; i++) {
				AnimationInfo aInfo = this.animationInfos.get(i);
				if (aInfo == null)
					continue;
				ShapeObject shape = drawing.getShape(aInfo.getShapeID());
				if (shape != null) {
					ShapeEditor editor = shape.getDataByPointer();
					if (editor != null && editor.getContentType() == 7
							&& aInfo.getComplexTextStyle() == -1) { // 文本样式未指定
						aInfo.setComplexTextStyle(0);
					}
					int shapeRow = shape.getColumnNumber();
					if (shapeRow != -1) {
						if (aInfo.getStartCondition() == 0 || lastAItem == null) {
							lastAItem = new AnimationItem(sheet);
							this.sequenceAnimations.add(lastAItem);
						}
						lastAItem.addAnimation(shapeRow, aInfo, lastAItem.getLength(), false);
					}
				}
			}
			this.animationInfos.clear();
			this.animationInfos = null;
		}
	}

	public void openDocument(int type, CompoundDocumentReader source, Presentation docInfo) throws Exception, ConvertException {
		this.pptStream = source.getStream("Current User"); // 获取流
		if (this.pptStream == null) {
			throw new ConvertException(1); // 抛出转换异常
		}
		int lastEditOffset = readCurrentUserOffset(); // 读取当前用户偏移
		this.pptStream.dispose();
		this.pptStream = null;

		SummaryInfoReader summaryReader = null;

		this.pptStream = source.getStream("\u0005DocumentSummaryInformation");
		if (this.pptStream != null) { // 文档摘要
			summaryReader = new SummaryInfoReader(this.document.getParent());
			summaryReader.setBuilder(this);
			summaryReader.read(this.pptStream, 0, (type == 1 ? 3 : 2)); // 读取摘要信息
			this.pptStream.dispose(); // 清理流
			this.pptStream = null;
		}

		if (type == 1) {
			this.pptStream = source.getStream("\u0005SummaryInformation");
			if (this.pptStream != null) { // 摘要
				if (summaryReader == null) { // 文档摘要为空时重新创建
					summaryReader = new SummaryInfoReader(this.document.getParent());
				}
				summaryReader.read(this.pptStream, 1, 1); // 读取摘要信息
				this.pptStream.dispose();
				this.pptStream = null;
			}

			if (summaryReader != null) {
				summaryReader.apply();
			}
		}

		this.pptStream = source.getStream("PowerPoint Document"); // 获取流
		if (this.pptStream == null) {
			throw new ConvertException(3); // 抛出转换异常
		}
		
		this.drawingContainer = new SlideRecordReader(
				this.pptStream, source.getStream("Pictures"), auxSheet, getShapeContext());

		readDocumentRecords(lastEditOffset, docInfo); // 读取文档记录

		this.buildState = new SlideShowReader();
		this.buildState.load(this.pptStream, docInfo, this);
	}

	public void updateProgress(int val) { // 更新进度
		int progress = ++this.editCounter * 90 / val;
	}

}
