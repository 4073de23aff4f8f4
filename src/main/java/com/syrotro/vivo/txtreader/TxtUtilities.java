package com.syrotro.vivo.txtreader;

import com.syrotro.vivo.txtreader.beans.SelectionInfo;
import com.syrotro.vivo.txtreader.model.TxtModel;
import com.syrotro.vivo.txtreader.view.PageView;
import com.syrotro.vivo.txtreader.view.Paragraph;

import java.util.List;
import java.util.Vector;

/**
 * 用于计算字数，页数等。
 */

public class TxtUtilities {

    private static int chineseWordCount = 0;
    private static int notChineseWordCount = 0;

    public static List<Integer> calculate(TxtModel txtModel, SelectionInfo selectionInfo, int mask) {
        Vector<Integer> vector = new Vector<>(10);

        vector.add(0, (mask & 0x2) != 0
            ? getPageCount(txtModel, selectionInfo) : -1);
        vector.add(1, (mask & 0x4) != 0
            ? getChAndEnWords(txtModel, selectionInfo) : -1);
        vector.add(2, (mask & 0x8) != 0
            ? getCharacterCount(txtModel, selectionInfo, false) : -1);
        vector.add(3, (mask & 0x10) != 0
            ? getCharacterCount(txtModel, selectionInfo, true) : -1);
        vector.add(4, (mask & 0x20) != 0
            ? getParagraphCount(txtModel, selectionInfo) : -1);
        // 以下两项使用最近一次 getChAndEnWords 统计的结果
        vector.add(5, (mask & 0x80) != 0
            ? notChineseWordCount : -1);
        vector.add(6, (mask & 0x100) != 0
            ? chineseWordCount : -1);

        return vector;
    }

    /**
     *  中日韩字数 + 英文等非中文字母数（多个字符的单词算 1 个字）
     */
    public static int getChAndEnWords(TxtModel txtModel, SelectionInfo selectionInfo) {
        int startIdx = 0;
        int startOffSet = -1;
        int endIdx = 0;
        int endOffSet = -1;

        int wordCount = 0;
        chineseWordCount = 0;
        notChineseWordCount = 0;

        if (selectionInfo != null) {
            startIdx = selectionInfo.getStartParagraph();
            startOffSet = selectionInfo.getStartOffset();
            endIdx = selectionInfo.getEndParagraph();
            endOffSet = selectionInfo.getEndOffset();
        } else {
            endIdx = txtModel.getAllParagraphs().size() - 1;
        }

        String paremgraphWord = null;
        for (int i = startIdx; i <= endIdx; ++i) {
            if (i == endIdx && i == startIdx && startOffSet > -1 && endOffSet > -1) {
                paremgraphWord = txtModel.getAllParagraphs().get(i).text.substring(startOffSet, endOffSet);
            } else if (i == startIdx && startOffSet > -1) {
                paremgraphWord = txtModel.getAllParagraphs().get(i).text.substring(startOffSet);
            } else if (i == endIdx && endOffSet > -1) {
                paremgraphWord = txtModel.getAllParagraphs().get(i).text.substring(0, endOffSet);
            } else {
                paremgraphWord = txtModel.getAllParagraphs().get(i).text;
            }
            if (paremgraphWord != null) {
                char[] chars = paremgraphWord.toCharArray();
                chineseWordCount += getChineseWords(chars);
                notChineseWordCount += getNotChineseWordsCommon3(paremgraphWord);
            }
        }
        wordCount = chineseWordCount + notChineseWordCount;
        return wordCount;
    }


    /**
     *  获得字符数
     * @param txtModel
     * @param selectionInfo
     * @param isIgnoreSpaceFlag 为 true 时只跳过 0x0f 及以下的控制字符（制表符、Null字符、垂直制表符除外）
     * @return
     */
    public static int getCharacterCount(TxtModel txtModel, SelectionInfo selectionInfo, boolean isIgnoreSpaceFlag) {
        int startIdx = 0;
        int startOffSet = -1;
        int endIdx;
        int endOffSet = -1;
        int charCount = 0;
        if (selectionInfo != null) {
            startIdx = selectionInfo.getStartParagraph();
            startOffSet = selectionInfo.getStartOffset();
            endIdx = selectionInfo.getEndParagraph();
            endOffSet = selectionInfo.getEndOffset();
        } else {
            endIdx = txtModel.getAllParagraphs().size() - 1;
        }
        String paremgraphWord;
        for (int i = startIdx; i <= endIdx; ++i) {
            if (i == endIdx && i == startIdx && startOffSet > -1 && endOffSet > -1) {
                paremgraphWord = txtModel.getAllParagraphs().get(i).text.substring(startOffSet, endOffSet);
            } else if (i == startIdx && startOffSet > -1) {
                paremgraphWord = txtModel.getAllParagraphs().get(i).text.substring(startOffSet);
            } else if (i == endIdx && endOffSet > -1) {
                paremgraphWord = txtModel.getAllParagraphs().get(i).text.substring(0, endOffSet);
            } else {
                paremgraphWord = txtModel.getAllParagraphs().get(i).text;
            }
            if (paremgraphWord != null) {
                charCount += getCharacterCountCommon(paremgraphWord.toCharArray(), isIgnoreSpaceFlag);
            }

        }
        return charCount;
    }

    /**
     *  获得字符数
     */
    public static int getCharacterCountCommon(char[] text, boolean isIgnoreSpaceFlag) {
        if (text == null || text.length == 0) {
            return 0;
        }

        int chars = 0;

        for (char ch : text) {
            if (ch == 0x200c) {
                continue;
            }

            boolean condition;
            if (isIgnoreSpaceFlag) {
                if (ch <= 0xf && !(ch == '\t' //制表符
                        || ch == '\0' //Null字符
                        || ch == '\u000b')) { //垂直制表符
                    if (ch == '\f' //换页符
                    ) {
                        chars--;
                    }
                    condition = false;
                } else {
                    condition = true;
                }
            } else if (ch > 0xf && ch != '\u3000' //全角空格
                    && ch != '\u00a0') {
                condition = !Character.isWhitespace(ch);
            } else {
                condition = ch == '\0';
            }

            if (condition) {
                chars++;
            }
        }
        return chars;
    }


    /**
     * <p>组词算法</p>
     * <p>Unicode编码为 0x4e00 到 0x9fff 的字符的语言为中文</p>
     **/
    private static int getChineseWords(char[] text) {
        if (text == null || text.length == 0) {
            return 0;
        }
        int chars = 0;
        for (char c : text) {

            if (((c >= 0x2000 && c <= 0x2ffb) && !(c == 0x2013 || c == 0x2014))
                || ((c > 0x3000 && c <= 0x303F))
                || (c >= 0xf92c && c <= 0xfa29) //相当于U+F92C至U+FA29

                || (c >= 0x4e00 && c <= 0xe864 && !Character.isSurrogate(c)) //普通话CJK汉字通用区域（CJK统一汉字和汉字扩展A区，位于Unicode 4.0的范围0x4e00-0x9fa5内。）

                || ((c >= 0xff00 && c <= 0xff20) || c == 0xff2f || (c >= 0xff3b && c <= 0xff40) || (c >= 0xff5b && c <= 0xffef)) //标点符号和一些非英语外文Unicode块，从U+FF00到U+FFEF
                || (c >= 0xfe50 && c <= 0xfe6b)) //U+FE50–U+FE6B	Small Form Variants

            {
                //这些取值范围是标点符号和特殊字符，无法看得很明白，望有心人解释下应该算作哪个国家的字
                chars++;
            }
        }
        return chars;
    }

    /**
     * 获得英文等非中文字母数（多个字符的单词算 1 个字）
     */
    private static int getNotChineseWordsCommon3(String word) {
        if (word == null) {
            return 0;
        }
        char[] wordChars = word.toCharArray();
        boolean isword = false;
        boolean hasMidVariant = false;
        int midNum = 0;

        int wordCount = 0;
        //"对多个slice分别遍历，算法方面——比如日英混排情况，会出现遍历一次计数一次，应该仔细选择判断条件"
        for (int i = 0; wordChars != null && i < wordChars.length; i++) {
            char charTemp = wordChars[i];

            if ((charTemp >= 0x21 && charTemp <= 0x1fff && charTemp != 0xA0)   //latin字母。
                || (charTemp >= 0x388 && charTemp <= 0x481) //希腊字母
                || charTemp == 0xf0dd //Wingding11
                || charTemp == 0xf0a7
                || charTemp == 0xf0b7
                || charTemp == 0xf06c
                || charTemp == 0xf0a0
                || (charTemp >= 0x492 && charTemp <= 0x4f9) //西里尔字母
                || (charTemp >= 0x5bf && charTemp <= 0x651) //希伯来文 阿拉伯字母
                || (charTemp >= 0x901 && charTemp <= 0x1ef3) //印度语系 越南语
                || (charTemp >= 0xc0 && charTemp <= 0x2a8) //欧洲语系
                || (charTemp >= 0x620 && charTemp < 0x6ff) //阿拉伯语（中东）

            ) {

                if (!isword) {   //受到空格的影响。
                    isword = true;
                }

                if (charTemp == '-') {
                    midNum++;
                    hasMidVariant = true;

                } else if (hasMidVariant) {
                    if (midNum > 1) {
                        wordCount++;
                    }
                    midNum = 0;
                    hasMidVariant = false;
                }

                //下一个字符为 0xffff 时单独计数。
                if (i + 1 < wordChars.length && wordChars[i + 1] == 0xffff) {
                    wordCount++;
                }


            } else if ((charTemp >= 0xfb00 && charTemp <= 0xfb04) //相当于U+FB00U+FB04
                ///相当于U+FF21U+FF3A（不包括U+FF2F；大写英文）
                || (charTemp >= 0xff21 && charTemp <= 0xff3a && charTemp != 0xff2f)
                || (charTemp >= 0xff41 && charTemp <= 0xff5a)) {

                if (isword) {
                    //算作一个英语字。
                    wordCount++;
                    isword = false;
                    midNum = 0;
                }
                ++wordCount;
            } else {
                if (isword) {
                    wordCount++;
                    isword = false;
                    midNum = 0;
                }
            }
        }

        if (isword) {   //遍历结束后，如最后一个词是英文。
            wordCount++;
        }

        return wordCount;
    }

    /**
     * 计算页数
     */
    public static int getPageCount(TxtModel txtModel, SelectionInfo selectionInfo) {
        int pageCount = 0;
        if (selectionInfo == null) {
            pageCount = txtModel.getPageCount();
        } else {
            int startParagraphIdx = selectionInfo.getStartParagraph();
            int endParagraphIdx = selectionInfo.getEndParagraph();

            for (PageView pageView : txtModel.getAllPages()) {
                int startPageIdx = pageView.getStartParaIndex();
                int endPageIdx = pageView.getEndParaIndex();

                boolean tag1 = startPageIdx <= startParagraphIdx
                    && endPageIdx >= startParagraphIdx;

                boolean tag2 = startPageIdx >= startParagraphIdx
                    && endPageIdx <= endParagraphIdx;

                boolean tag3 = startPageIdx <= endParagraphIdx
                    && endPageIdx >= endParagraphIdx;
                if (tag1 || tag2 || tag3) {
                    pageCount++;
                }

            }
        }

        return pageCount;
    }

    /**
     * 计算段落数
     */
    public static int getParagraphCount(TxtModel txtModel, SelectionInfo selectionInfo) {
        int paragraphCount = 0;
        if (selectionInfo == null) {
            paragraphCount = txtModel.getAllParagraphs().size();
        } else {

            int startIdx = selectionInfo.getStartParagraph();
            int endIdx = selectionInfo.getEndParagraph();
            paragraphCount = endIdx - startIdx + 1;
        }
        return paragraphCount;
    }

}
