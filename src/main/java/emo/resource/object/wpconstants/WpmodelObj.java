/*
 * Holds shared tables of display labels and number-format patterns as fields of one interface, so
 * any class can read them or implement the interface and use the names unqualified. Most arrays
 * are filled by calling MainApp.getResourceString once per entry when the interface is
 * initialized, so their text follows the resources active at that moment and does not change
 * afterward. A few arrays take literal text or StyleLabels fields instead. The number patterns are
 * plain literals except the currency one, which is built from FieldUtility.getNumberSymbol. The
 * first read of any non-constant field runs every initializer here in textual order, so MainApp,
 * FieldUtility and StyleLabels must already be usable by then.
 */
package emo.resource.object.wpconstants;

import app.ui.labels2.StyleLabels;

import com.syrotro.office.base.R;

import emo.main.MainApp;
import emo.wp.funcs.field.FieldUtility;

/**
 * Declares only fields, and every field is implicitly public, static and final. The array
 * references cannot be reassigned, but any code can overwrite their elements, and every reader
 * would then see the change, so callers should treat each array as read-only and copy it before
 * editing. Reading a field initialized by a string literal does not start interface
 * initialization, because such constants are inlined at compile time. Reading any array or symbol
 * does start it.
 */
public interface WpmodelObj {

	/**
	 * Nine entries built from literal text rather than resource lookups, so they stay the same
	 * whatever the resource language. Indexes 0 to 5 hold labels and indexes 6 to 8 are empty
	 * strings. Code that shows these entries must handle an empty label at the last three indexes,
	 * and any index used here must stay below 9.
	 */
	String [] TEXT_DATA = {"发光", "阴影", "文本边框", "文本填充", "反射", "文本三维", "", "", ""};

	/**
	 * Nine localized labels, where index i holds resource HEADINGSTYLEDATA_(i+1): index 0 reads
	 * HEADINGSTYLEDATA_1 and index 8 reads HEADINGSTYLEDATA_9. Each lookup runs once, during
	 * interface initialization. If a lookup throws, initialization fails with
	 * ExceptionInInitializerError, and later reads of any non-constant field here fail with
	 * NoClassDefFoundError.
	 */
	String [] HEADINGSTYLEDATA = {MainApp.getResourceString(R.string.HEADINGSTYLEDATA_1),
			MainApp.getResourceString(R.string.HEADINGSTYLEDATA_2),
			MainApp.getResourceString(R.string.HEADINGSTYLEDATA_3),
			MainApp.getResourceString(R.string.HEADINGSTYLEDATA_4),
			MainApp.getResourceString(R.string.HEADINGSTYLEDATA_5),
			MainApp.getResourceString(R.string.HEADINGSTYLEDATA_6),
			MainApp.getResourceString(R.string.HEADINGSTYLEDATA_7),
			MainApp.getResourceString(R.string.HEADINGSTYLEDATA_8),
			MainApp.getResourceString(R.string.HEADINGSTYLEDATA_9)};

	/**
	 * Holds 291 localized names, resolved in order from ATTRIBUTE_KEY_NAMES_1 to
	 * ATTRIBUTE_KEY_NAMES_291, so the resource suffix is always the array index plus one: index 0
	 * gives _1 and index 290 gives _291. Code that reaches a name by numeric index depends on that
	 * order, so a new name belongs at the end, since inserting one in the middle shifts every
	 * later index. This is the largest initializer here, with 291 resource lookups on first use of
	 * the interface.
	 */
	String [] ATTRIBUTE_KEY_NAMES =
		new String [] {MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_1),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_2),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_3),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_4),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_5),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_6),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_7),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_8),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_9),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_10),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_11),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_12),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_13),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_14),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_15),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_16),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_17),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_18),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_19),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_20),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_21),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_22),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_23),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_24),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_25),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_26),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_27),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_28),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_29),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_30),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_31),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_32),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_33),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_34),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_35),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_36),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_37),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_38),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_39),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_40),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_41),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_42),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_43),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_44),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_45),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_46),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_47),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_48),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_49),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_50),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_51),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_52),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_53),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_54),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_55),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_56),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_57),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_58),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_59),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_60),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_61),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_62),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_63),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_64),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_65),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_66),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_67),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_68),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_69),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_70),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_71),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_72),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_73),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_74),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_75),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_76),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_77),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_78),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_79),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_80),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_81),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_82),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_83),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_84),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_85),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_86),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_87),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_88),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_89),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_90),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_91),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_92),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_93),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_94),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_95),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_96),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_97),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_98),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_99),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_100),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_101),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_102),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_103),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_104),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_105),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_106),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_107),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_108),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_109),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_110),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_111),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_112),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_113),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_114),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_115),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_116),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_117),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_118),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_119),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_120),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_121),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_122),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_123),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_124),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_125),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_126),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_127),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_128),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_129),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_130),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_131),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_132),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_133),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_134),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_135),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_136),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_137),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_138),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_139),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_140),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_141),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_142),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_143),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_144),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_145),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_146),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_147),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_148),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_149),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_150),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_151),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_152),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_153),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_154),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_155),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_156),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_157),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_158),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_159),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_160),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_161),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_162),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_163),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_164),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_165),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_166),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_167),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_168),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_169),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_170),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_171),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_172),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_173),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_174),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_175),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_176),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_177),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_178),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_179),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_180),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_181),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_182),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_183),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_184),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_185),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_186),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_187),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_188),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_189),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_190),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_191),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_192),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_193),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_194),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_195),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_196),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_197),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_198),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_199),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_200),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_201),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_202),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_203),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_204),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_205),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_206),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_207),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_208),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_209),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_210),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_211),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_212),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_213),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_214),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_215),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_216),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_217),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_218),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_219),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_220),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_221),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_222),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_223),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_224),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_225),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_226),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_227),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_228),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_229),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_230),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_231),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_232),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_233),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_234),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_235),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_236),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_237),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_238),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_239),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_240),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_241),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_242),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_243),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_244),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_245),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_246),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_247),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_248),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_249),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_250),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_251),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_252),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_253),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_254),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_255),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_256),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_257),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_258),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_259),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_260),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_261),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_262),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_263),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_264),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_265),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_266),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_267),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_268),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_269),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_270),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_271),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_272),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_273),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_274),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_275),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_276),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_277),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_278),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_279),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_280),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_281),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_282),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_283),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_284),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_285),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_286),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_287),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_288),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_289),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_290),
			MainApp.getResourceString(R.string.ATTRIBUTE_KEY_NAMES_291)};

	/**
	 * Five localized labels, with WORDALIGNMENT_1 to WORDALIGNMENT_5 at indexes 0 to 4. The name
	 * resembles StyleLabels.attrWordAlignment in ATTRIBUTE_PARA_CHINESESETTING, but nothing in
	 * this code links the two, so any pairing between them is up to the caller.
	 */
	String [] WORDALIGNMENT = {MainApp.getResourceString(R.string.WORDALIGNMENT_1),
			MainApp.getResourceString(R.string.WORDALIGNMENT_2),
			MainApp.getResourceString(R.string.WORDALIGNMENT_3),
			MainApp.getResourceString(R.string.WORDALIGNMENT_4),
			MainApp.getResourceString(R.string.WORDALIGNMENT_5)};

	/**
	 * A literal pattern and so a compile-time constant that callers inline, which means reading it
	 * does not trigger the resource lookups above. In DecimalFormat pattern syntax it always shows
	 * two decimals and no grouping, so 3.14159 formats as 3.14 and 1234 as 1234.00.
	 */
	String NUMBER_SHOW_1 ="0.00";

	/**
	 * Each 0 is a required digit, each # an optional one, and the comma sets a grouping size of
	 * three. So 1234.6 formats as 1,235 and 7 formats as 7.
	 */
	String NUMBER_SHOW_2 ="#,##0";
	/**
	 * Uses the same grouping as NUMBER_SHOW_2 but adds two required decimals, so 1234.5 formats as
	 * 1,234.50 and 0 as 0.00.
	 */
	String NUMBER_SHOW_3 ="#,##0.00";
	/**
	 * Read once from FieldUtility.getNumberSymbol during interface initialization, so a later
	 * change in what that method returns is not reflected here or in NUMBER_SHOW_4. Unlike the
	 * patterns around it, this is not a compile-time constant, so reading symbol starts
	 * initialization of the whole interface. It must be declared above NUMBER_SHOW_4, because
	 * interface field initializers run in textual order and a simple-name forward reference would
	 * not compile. It must also be non-null, since concat is called on it.
	 */
	String symbol = FieldUtility.getNumberSymbol();
	/**
	 * The semicolon splits two subpatterns: the part before it formats positive numbers, and the
	 * part after it formats negatives, which appear in parentheses with no minus sign. With a
	 * symbol of $ the pattern is $#,##0.00;($#,##0.00), so 1234.5 shows as $1,234.50 and -1234.5
	 * as ($1,234.50). The symbol is inserted without quoting, so it must not contain pattern
	 * characters such as 0, #, comma or semicolon.
	 */
	String NUMBER_SHOW_4 =  symbol.concat("#,##0.00").concat(";(").concat(symbol).concat("#,##0.00").concat(")");
	/**
	 * The % sign multiplies the value by 100 before formatting and no decimals are kept, so 0.256
	 * shows as 26% and 1 as 100%.
	 */
	String NUMBER_SHOW_5 ="0%";
	/**
	 * A percent pattern with two required decimals, so 0.256 shows as 25.60% and 0.5 as 50.00%.
	 */
	String NUMBER_SHOW_6 ="0.00%";

	/**
	 * Eighteen localized labels, from NAME_UNDERLINE_TYPE_1 at index 0 through
	 * NAME_UNDERLINE_TYPE_18 at index 17. Any index used to pick a label must lie from 0 to 17, or
	 * the read throws ArrayIndexOutOfBoundsException.
	 */
	String [] NAME_UNDERLINE_TYPE = {MainApp.getResourceString(R.string.NAME_UNDERLINE_TYPE_1),
			MainApp.getResourceString(R.string.NAME_UNDERLINE_TYPE_2),
			MainApp.getResourceString(R.string.NAME_UNDERLINE_TYPE_3),
			MainApp.getResourceString(R.string.NAME_UNDERLINE_TYPE_4),
			MainApp.getResourceString(R.string.NAME_UNDERLINE_TYPE_5),
			MainApp.getResourceString(R.string.NAME_UNDERLINE_TYPE_6),
			MainApp.getResourceString(R.string.NAME_UNDERLINE_TYPE_7),
			MainApp.getResourceString(R.string.NAME_UNDERLINE_TYPE_8),
			MainApp.getResourceString(R.string.NAME_UNDERLINE_TYPE_9),
			MainApp.getResourceString(R.string.NAME_UNDERLINE_TYPE_10),
			MainApp.getResourceString(R.string.NAME_UNDERLINE_TYPE_11),
			MainApp.getResourceString(R.string.NAME_UNDERLINE_TYPE_12),
			MainApp.getResourceString(R.string.NAME_UNDERLINE_TYPE_13),
			MainApp.getResourceString(R.string.NAME_UNDERLINE_TYPE_14),
			MainApp.getResourceString(R.string.NAME_UNDERLINE_TYPE_15),
			MainApp.getResourceString(R.string.NAME_UNDERLINE_TYPE_16),
			MainApp.getResourceString(R.string.NAME_UNDERLINE_TYPE_17),
			MainApp.getResourceString(R.string.NAME_UNDERLINE_TYPE_18)};

	/**
	 * Three localized labels at indexes 0 to 2, taken from NAME_FONT_SPACING_1 to
	 * NAME_FONT_SPACING_3 in that order.
	 */
	String [] NAME_FONT_SPACING = {MainApp.getResourceString(R.string.NAME_FONT_SPACING_1),
			MainApp.getResourceString(R.string.NAME_FONT_SPACING_2),
			MainApp.getResourceString(R.string.NAME_FONT_SPACING_3)};
	/**
	 * Three localized labels, NAME_FONT_POSITION_1 to NAME_FONT_POSITION_3 at indexes 0 to 2. It
	 * matches NAME_FONT_SPACING in length but reads its own resources, so either array can change
	 * size without touching the other.
	 */
	String [] NAME_FONT_POSITION = {MainApp.getResourceString(R.string.NAME_FONT_POSITION_1),
			MainApp.getResourceString(R.string.NAME_FONT_POSITION_2),
			MainApp.getResourceString(R.string.NAME_FONT_POSITION_3)};

	/**
	 * Five localized labels, NAME_BORDER_SETTING_1 to NAME_BORDER_SETTING_5 at indexes 0 to 4,
	 * each resolved once like the other resource arrays.
	 */
	String [] NAME_BORDER_SETTING = {MainApp.getResourceString(R.string.NAME_BORDER_SETTING_1),
			MainApp.getResourceString(R.string.NAME_BORDER_SETTING_2),
			MainApp.getResourceString(R.string.NAME_BORDER_SETTING_3),
			MainApp.getResourceString(R.string.NAME_BORDER_SETTING_4),
			MainApp.getResourceString(R.string.NAME_BORDER_SETTING_5)};

	/**
	 * Twenty-four localized labels, from NAME_BORDER_STYLE_1 at index 0 through
	 * NAME_BORDER_STYLE_24 at index 23, making it the second largest resource array here after
	 * ATTRIBUTE_KEY_NAMES. Reordering the calls would change which label each index returns.
	 */
	String [] NAME_BORDER_STYLE = {MainApp.getResourceString(R.string.NAME_BORDER_STYLE_1),
			MainApp.getResourceString(R.string.NAME_BORDER_STYLE_2),
			MainApp.getResourceString(R.string.NAME_BORDER_STYLE_3),
			MainApp.getResourceString(R.string.NAME_BORDER_STYLE_4),
			MainApp.getResourceString(R.string.NAME_BORDER_STYLE_5),
			MainApp.getResourceString(R.string.NAME_BORDER_STYLE_6),
			MainApp.getResourceString(R.string.NAME_BORDER_STYLE_7),
			MainApp.getResourceString(R.string.NAME_BORDER_STYLE_8),
			MainApp.getResourceString(R.string.NAME_BORDER_STYLE_9),
			MainApp.getResourceString(R.string.NAME_BORDER_STYLE_10),
			MainApp.getResourceString(R.string.NAME_BORDER_STYLE_11),
			MainApp.getResourceString(R.string.NAME_BORDER_STYLE_12),
			MainApp.getResourceString(R.string.NAME_BORDER_STYLE_13),
			MainApp.getResourceString(R.string.NAME_BORDER_STYLE_14),
			MainApp.getResourceString(R.string.NAME_BORDER_STYLE_15),
			MainApp.getResourceString(R.string.NAME_BORDER_STYLE_16),
			MainApp.getResourceString(R.string.NAME_BORDER_STYLE_17),
			MainApp.getResourceString(R.string.NAME_BORDER_STYLE_18),
			MainApp.getResourceString(R.string.NAME_BORDER_STYLE_19),
			MainApp.getResourceString(R.string.NAME_BORDER_STYLE_20),
			MainApp.getResourceString(R.string.NAME_BORDER_STYLE_21),
			MainApp.getResourceString(R.string.NAME_BORDER_STYLE_22),
			MainApp.getResourceString(R.string.NAME_BORDER_STYLE_23),
			MainApp.getResourceString(R.string.NAME_BORDER_STYLE_24)};

	/**
	 * Five labels written as literal text rather than resource lookups, so they never follow the
	 * resource language and need no MainApp call to build. Its length matches NAME_BORDER_SETTING,
	 * NAME_ALIGNMENT and ATTRIBUTE_EXT_KEY_NAMES only by count, since nothing here ties their
	 * indexes together.
	 */
	String [] BORDERSIDE = {"顶端", "底端", "左侧", "右侧", "介于"};

	/**
	 * Five localized names, ATTRIBUTE_EXT_KEY_NAMES_1 to ATTRIBUTE_EXT_KEY_NAMES_5 at indexes 0 to
	 * 4. They are kept apart from the 291 entries of ATTRIBUTE_KEY_NAMES, so their indexes restart
	 * at 0 rather than continuing at 291.
	 */
	String [] ATTRIBUTE_EXT_KEY_NAMES = {MainApp.getResourceString(R.string.ATTRIBUTE_EXT_KEY_NAMES_1),
			MainApp.getResourceString(R.string.ATTRIBUTE_EXT_KEY_NAMES_2),
			MainApp.getResourceString(R.string.ATTRIBUTE_EXT_KEY_NAMES_3),
			MainApp.getResourceString(R.string.ATTRIBUTE_EXT_KEY_NAMES_4),
			MainApp.getResourceString(R.string.ATTRIBUTE_EXT_KEY_NAMES_5)};

	/**
	 * Five localized labels, NAME_ALIGNMENT_1 to NAME_ALIGNMENT_5 at indexes 0 to 4, resolved in
	 * that order at initialization.
	 */
	String [] NAME_ALIGNMENT = {MainApp.getResourceString(R.string.NAME_ALIGNMENT_1),
			MainApp.getResourceString(R.string.NAME_ALIGNMENT_2),
			MainApp.getResourceString(R.string.NAME_ALIGNMENT_3),
			MainApp.getResourceString(R.string.NAME_ALIGNMENT_4),
			MainApp.getResourceString(R.string.NAME_ALIGNMENT_5)};

	/**
	 * Six localized labels, LINE_SPACE_1 to LINE_SPACE_6, so the valid indexes run from 0 to 5.
	 */
	String [] LINE_SPACE = {MainApp.getResourceString(R.string.LINE_SPACE_1),
			MainApp.getResourceString(R.string.LINE_SPACE_2),
			MainApp.getResourceString(R.string.LINE_SPACE_3),
			MainApp.getResourceString(R.string.LINE_SPACE_4),
			MainApp.getResourceString(R.string.LINE_SPACE_5),
			MainApp.getResourceString(R.string.LINE_SPACE_6)};

	/**
	 * Seven labels read straight from StyleLabels static fields instead of the resource table. The
	 * array stores the String references those fields hold at initialization, so a later
	 * reassignment of a StyleLabels field is not seen here. Every entry is read when the interface
	 * initializes, so StyleLabels must be loadable by then, and a null field would simply be
	 * stored as a null element.
	 */
	String [] ATTRIBUTE_PARA_CHINESESETTING = {StyleLabels.attrUseChinese, StyleLabels.attrWrapWord,
			StyleLabels.attrHanging, StyleLabels.attrCompressFirst, StyleLabels.attrAdjustTextSpace,
			StyleLabels.attrAdjustNumSpace, StyleLabels.attrWordAlignment};

	/**
	 * Each entry is StyleLabels.no followed by the attribute at the same index of
	 * ATTRIBUTE_PARA_CHINESESETTING. There are six entries, not seven, because attrWordAlignment
	 * has no prefixed form. A loop pairing the two arrays must therefore stop at this array's
	 * length. StyleLabels.no must be non-null, or concat throws during initialization.
	 */
	String [] ATTRIBUTE_PARA_CHINESESETTING_NON = {StyleLabels.no.concat(StyleLabels.attrUseChinese), StyleLabels.no.concat(StyleLabels.attrWrapWord),
			StyleLabels.no.concat(StyleLabels.attrHanging), StyleLabels.no.concat(StyleLabels.attrCompressFirst), StyleLabels.no.concat(StyleLabels.attrAdjustTextSpace),
			StyleLabels.no.concat(StyleLabels.attrAdjustNumSpace)};

	/**
	 * Holds 124 names read from StyleLabels.styleNameEng0 through styleNameEng123, so the element
	 * at index n is styleNameEng n and the last valid index is 123. Like
	 * ATTRIBUTE_PARA_CHINESESETTING, it keeps the references read at initialization and does not
	 * use the resource table. Adding a name means declaring the next StyleLabels field and
	 * appending it here, keeping index and suffix equal. Loops over it should stop at its length
	 * rather than a literal count.
	 */
	String [] ALL_STYLES_NAMES_ENG = {StyleLabels.styleNameEng0, StyleLabels.styleNameEng1, StyleLabels.styleNameEng2, StyleLabels.styleNameEng3, StyleLabels.styleNameEng4,
			StyleLabels.styleNameEng5, StyleLabels.styleNameEng6, StyleLabels.styleNameEng7, StyleLabels.styleNameEng8, StyleLabels.styleNameEng9,
			StyleLabels.styleNameEng10, StyleLabels.styleNameEng11, StyleLabels.styleNameEng12, StyleLabels.styleNameEng13, StyleLabels.styleNameEng14,
			StyleLabels.styleNameEng15, StyleLabels.styleNameEng16, StyleLabels.styleNameEng17, StyleLabels.styleNameEng18, StyleLabels.styleNameEng19,
			StyleLabels.styleNameEng20, StyleLabels.styleNameEng21, StyleLabels.styleNameEng22, StyleLabels.styleNameEng23, StyleLabels.styleNameEng24,
			StyleLabels.styleNameEng25, StyleLabels.styleNameEng26, StyleLabels.styleNameEng27, StyleLabels.styleNameEng28, StyleLabels.styleNameEng29,
			StyleLabels.styleNameEng30, StyleLabels.styleNameEng31, StyleLabels.styleNameEng32, StyleLabels.styleNameEng33, StyleLabels.styleNameEng34,
			StyleLabels.styleNameEng35, StyleLabels.styleNameEng36, StyleLabels.styleNameEng37, StyleLabels.styleNameEng38, StyleLabels.styleNameEng39,
			StyleLabels.styleNameEng40, StyleLabels.styleNameEng41, StyleLabels.styleNameEng42, StyleLabels.styleNameEng43, StyleLabels.styleNameEng44,
			StyleLabels.styleNameEng45, StyleLabels.styleNameEng46, StyleLabels.styleNameEng47, StyleLabels.styleNameEng48, StyleLabels.styleNameEng49,
			StyleLabels.styleNameEng50, StyleLabels.styleNameEng51, StyleLabels.styleNameEng52, StyleLabels.styleNameEng53, StyleLabels.styleNameEng54,
			StyleLabels.styleNameEng55, StyleLabels.styleNameEng56, StyleLabels.styleNameEng57, StyleLabels.styleNameEng58, StyleLabels.styleNameEng59,
			StyleLabels.styleNameEng60, StyleLabels.styleNameEng61, StyleLabels.styleNameEng62, StyleLabels.styleNameEng63, StyleLabels.styleNameEng64,
			StyleLabels.styleNameEng65, StyleLabels.styleNameEng66, StyleLabels.styleNameEng67, StyleLabels.styleNameEng68, StyleLabels.styleNameEng69,
			StyleLabels.styleNameEng70, StyleLabels.styleNameEng71, StyleLabels.styleNameEng72, StyleLabels.styleNameEng73, StyleLabels.styleNameEng74,
			StyleLabels.styleNameEng75, StyleLabels.styleNameEng76, StyleLabels.styleNameEng77, StyleLabels.styleNameEng78, StyleLabels.styleNameEng79,
			StyleLabels.styleNameEng80, StyleLabels.styleNameEng81, StyleLabels.styleNameEng82, StyleLabels.styleNameEng83, StyleLabels.styleNameEng84,
			StyleLabels.styleNameEng85, StyleLabels.styleNameEng86, StyleLabels.styleNameEng87, StyleLabels.styleNameEng88, StyleLabels.styleNameEng89,
			StyleLabels.styleNameEng90, StyleLabels.styleNameEng91, StyleLabels.styleNameEng92, StyleLabels.styleNameEng93, StyleLabels.styleNameEng94,
			StyleLabels.styleNameEng95, StyleLabels.styleNameEng96, StyleLabels.styleNameEng97, StyleLabels.styleNameEng98, StyleLabels.styleNameEng99,
			StyleLabels.styleNameEng100, StyleLabels.styleNameEng101, StyleLabels.styleNameEng102, StyleLabels.styleNameEng103, StyleLabels.styleNameEng104,
			StyleLabels.styleNameEng105, StyleLabels.styleNameEng106, StyleLabels.styleNameEng107, StyleLabels.styleNameEng108, StyleLabels.styleNameEng109,
			StyleLabels.styleNameEng110, StyleLabels.styleNameEng111, StyleLabels.styleNameEng112, StyleLabels.styleNameEng113, StyleLabels.styleNameEng114,
			StyleLabels.styleNameEng115, StyleLabels.styleNameEng116, StyleLabels.styleNameEng117, StyleLabels.styleNameEng118, StyleLabels.styleNameEng119,
			StyleLabels.styleNameEng120, StyleLabels.styleNameEng121, StyleLabels.styleNameEng122, StyleLabels.styleNameEng123};


}
