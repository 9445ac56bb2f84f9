/*
 * Pages a plain text file for a reader. openBook detects the byte encoding, counts the decoded
 * chars and splits the text into chapters at short lines holding both 第 and 章; loadFile instead
 * rebuilds the length from a saved record after setReader. Offsets are char indices into the
 * decoded text. Only one block of up to bufferSize chars is kept in memory, and it is reloaded
 * from the file whenever readForward or readBackward steps outside it. paginateForward wraps
 * paragraphs from position into at most lineCount lines with the configured paint's breakText, and
 * the page methods set pageStart to the shown page's start and move the record's chapter when a
 * page crosses a chapter start.
 */
package com.zalratec.pager;

import android.util.Log;

import com.app.cache.BookManager;
import com.app.cache.BookRecord;
import com.app.cache.Chapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public final class FileTextLoader extends PageLoader {
    /**
     * Total length of the decoded text in chars, not file bytes.
     */
    private int fileLength = 0;
    /**
     * Index of the next char to lay out; paginateForward moves it past each page.
     */
    private int position;
    /**
     * Index of the first char of the page now laid out.
     */
    private int pageStart;
    /**
     * Used only by seekToPageStart; the record's markPos is separate.
     */
    private int markPos;
    /**
     * Holds the chars from bufferOffset up to loadedEnd of the text.
     */
    private String content;             //分块载入的内容
    private int bufferSize = 100000; //块大小
    private int bufferOffset = 0;   //块首部在文件中的位置
    private int loadedEnd;             //装载内容末尾在文件中的位置
    private String charset;

    /**
     * Reads at most 30 chars from the reader's start, which seed the char count in openBook and
     * name the first chapter; an IOException gives an empty string.
     */
    private static String readPreview(InputStreamReader iReader) {
        String result;
        char[] preview = new char[30];
        try {
            int count = iReader.read(preview);
            // The reader cannot go back, so only the chars read are returned and counted.
            result = String.copyValueOf(preview, 0, Math.max(count, 0));
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }
        result = "";
        return result;
    }

    /**
     * 字符集检测
     * 先检查UTF-8及UTF-16的BOM和UTF-16的特征字节；若无法识别，则检查首个多字节序列是否符合UTF-8，
     * 符合则使用UTF-8，否则默认使用GBK。
     */
    private void detectCharset(BufferedInputStream input) {
        // GBK stays whenever no rule below matches.
        this.charset = "GBK";
        boolean isRecognable = false;
        byte[] head = new byte[3];
        // The mark lets the header bytes be given back with reset, so the byte scan below starts
        // from the first byte again.
        input.mark(4);
        try {
            int len = input.read(head, 0, 3);
            // An empty stream returns here, before the charset is stored in bookRecord.encode.
            if (len == -1) {
                return;
            }
            if (head[0] == (byte) 0xFF && head[1] == (byte) 0xFE) {
                this.charset = "UTF-16LE";
                isRecognable = true;
            } else if (head[0] == (byte) 0xFE && head[1] == (byte) 0xFF) {
                this.charset = "UTF-16BE";
                isRecognable = true;
            } else if (head[0] == (byte) 0x22 && head[1] == (byte) 0x00) {
                this.charset = "UTF-16LE";
                isRecognable = true;
            } else if (head[0] == (byte) 0x00 && head[1] == (byte) 0x22) {
                this.charset = "UTF-16BE";
                isRecognable = true;
            } else if (head[0] == (byte) 0xEF && head[1] == (byte) 0xBB && head[2] == (byte) 0xBF) {
                this.charset = "UTF-8";
                isRecognable = true;
            }
            int byteCount = 0;
            int curr = 0;

            input.reset();
            //不是UTF-16的情况下检测UTF-8
            if (!isRecognable) {
                // Bytes below 0x80 and complete two-byte sequences keep the scan going; the first
                // three-byte sequence with two continuation bytes selects UTF-8; any other byte, a
                // broken sequence or end of stream stops with GBK. Example: E4 B8 AD selects
                // UTF-8, while C4 E3 keeps GBK.
                while (true) {
                    curr = input.read();
                    if (curr != -1) {
                        byteCount++;
                        //评估部分多字节字符
                        if (curr < 0xF0 && (0x80 > curr || curr > 0xBF)) {
                            if (0xC0 <= curr && curr <= 0xDF) {    //110x-xxxx
                                //理论上次字节一定在0x80-0xBF区间,若不是,则GBK编码的可能性更高
                                curr = input.read();
                                if (0x80 <= curr && curr <= 0xBF) {
                                    continue;
                                }
                            } else if (0xE0 <= curr && curr <= 0xEF) {    //1110-xxxx
                                //理论上次字节一定在0x80-0xBF区间,若不是,则GBK编码的可能性更高
                                curr = input.read();
                                if (0x80 <= curr && curr <= 0xBF) {
                                    curr = input.read();
                                    if (0x80 <= curr && curr <= 0xBF) {
                                        this.charset = "UTF-8";
                                    }
                                }
                            } else {
                                //单字节字符,继续检查
                                continue;
                            }
                        }
                    }
                    System.out.println(byteCount + " " + Integer.toHexString(curr));
                    break;
                }
            }
            // If the scan read past the mark limit this reset can throw; the catch reports it and
            // the charset chosen so far is still stored.
            input.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }
        bookRecord.encode = this.charset;
    }

    /**
     * 读取当前位置的一行字符到行尾
     *
     * @param curr 从该行的起点(为换行符)开始读
     */
    private char[] readForward(int curr) {
        // Reloading aligns the window down to a block boundary: with bufferSize 100000, curr
        // 250000 loads from char 200000.
        if (curr >= loadedEnd || curr < bufferOffset) {  //前向读,若要读取的行不在缓存范围
            bufferOffset = (curr / bufferSize) * bufferSize;    //按块长度对齐
            loadBuffer();
        }
        int end = curr - bufferOffset,
                start = end;
        //循环寻找下一个行末
        while (end < loadedEnd - bufferOffset && end + bufferOffset < fileLength)
            if (content.charAt(end++) == '\n') {
                break;
            }
        char[] line = new char[end - start];
        for (int i = 0; i < line.length; i++)
            line[i] = content.charAt(i + curr - bufferOffset);
        return line;
    }

    /**
     * 读取当前位置的上一段落
     *
     * @param curr 从该行的起点(为换行符)向上读
     */
    private char[] readBackward(int curr) {
        // Steps back only one block, and only when curr is at or before the window start.
        if (curr <= bufferOffset && bufferOffset > 0) {      //后向读,若要读取的行不在缓存范围内
            bufferOffset -= bufferSize;
            loadBuffer();
        }
        // The char before curr is the newline ending the previous line, so the scan skips it and
        // stops at the newline before that. Example: window ab\ncd\n at offset 0 with curr 6 finds
        // start 2, end 3 and returns cd\n; with no earlier newline the result starts at window
        // index 0.
        int start = curr - bufferOffset - 1,
                end = 0;
        for (; start > 0; start--)         //从前一个字符开始读,跳过这个换行符
            if (content.charAt(start) == '\n' && start != (curr - bufferOffset - 1)) {
                end = start + 1;        //start是上一行的行末,end就是上一行的行头
                break;
            }
        end = end < 0 ? 0 : end;
        // When curr is 0 the length is 0, which previousPage turns into a blank line.
        char[] prev = new char[curr - end - bufferOffset];
        for (int i = 0; i < prev.length; i++) {
            prev[i] = content.charAt(end + i);   //读取从上一行行头到当前行行头
        }

        return prev;
    }

    private void loadBuffer() {
        File f = new File(bookRecord.path);
        // Near the end of the text the array is sized to the remaining fileLength - bufferOffset
        // chars.
        char[] buffer = (fileLength - bufferOffset > bufferSize)
                ? new char[bufferSize] : new char[fileLength - bufferOffset];

        StringBuffer loadingBuffer = new StringBuffer();
        BufferedInputStream input;
        try {
            input = new BufferedInputStream(new FileInputStream(f));
            InputStreamReader iReader = new InputStreamReader(input, charset);
            // skip counts decoded chars in charset, which is why offsets here are char indices.
            iReader.skip(bufferOffset);
            Log.e("content:", bufferOffset + "");
            if (iReader.read(buffer) == -1) {
                Log.e("content:", bufferOffset + "");
            }
            loadingBuffer.append(buffer);
            iReader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If reading failed before the append, content is empty and loadedEnd equals bufferOffset,
        // so the next readForward reloads.
        content = loadingBuffer.toString();
        loadedEnd = bufferOffset + content.length();

    }

    /**
     * 1.逐行读取,分割成段落（换行符决定）
     * 2.一段分为多行（每行的宽度决定）
     */
    private Vector paginateForward() {
        // Each pass reads one paragraph from position and moves position past it, stopping at
        // lineCount lines or fileLength, so fewer lines, even none, come back at the end.
        Vector lines = new Vector();
        while (lines.size() < BookManager.getInstance().getConfig().lineCount) {
            if (position < fileLength) {
                StringBuffer paraText = new StringBuffer();
                char[] data = readForward(position);
                position += data.length;

                paraText.append(data);
                String paraString = paraText.toString();
                String delimiter = "";
                // readForward stops after the first '\n', so at most one delimiter is present; its
                // length is needed for the rewind below.
                if (paraString.indexOf("\r\n") != -1) {
                    delimiter = "\r\n";
                    paraString = paraString.replaceAll("\r\n", "");
                } else if (paraString.indexOf("\n") != -1) {
                    delimiter = "\n";
                    paraString = paraString.replaceAll("\n", "");
                }

                // A paragraph that was only a line break still takes one blank display line.
                if (paraString.length() == 0) {
                    lines.add(paraString);
                }

                while (paraString.length() > 0) {
                    // breakText gives how many leading chars fit in textWidth, which become one
                    // display line.
                    int len = BookManager.getInstance().getConfig().paint.breakText(
                            paraString, true, BookManager.getInstance().getConfig().textWidth, null);

                    lines.add(paraString.substring(0, len));
                    paraString = paraString.substring(len);

                    if (lines.size() >= BookManager.getInstance().getConfig().lineCount) {
                        break;
                    }
                }
                // When the page fills mid-paragraph, position moves back to the first unshown
                // char. Example: abcdef\r\n moves position from 0 to 8; if only abcd fits, the
                // remaining ef plus the two-char delimiter give 8 - 4 = 4.
                if (paraString.length() != 0) {
                    position -= (paraString.length() + delimiter.length());
                }
            } else {
                //the end of file
                break;
            }
        }
        return lines;
    }


    @Override
    public final boolean openBook() {
        int chapterIndex = 1;   //0表示打开时的第一页,1是第一页slide后的第一个章节
        File f = new File(bookRecord.path);
        position = 0;
        fileLength = 0;
        char[] tmp = new char[bufferSize];
        String preview = null;
        BufferedInputStream input = null;
        InputStreamReader iReader = null;
        try {
            input = new BufferedInputStream(new FileInputStream(f));
            detectCharset(input);
            // Detection may read past its mark, so the count starts from a fresh stream.
            input.close();
            input = new BufferedInputStream(new FileInputStream(f));

            //按检测到的字符集读取
            iReader = new InputStreamReader(input, charset);
            preview = readPreview(iReader);
            // The preview chars were already taken from the reader, so the count starts with them
            // and adds each further read.
            fileLength = preview.length();
            int length;
            while ((length = iReader.read(tmp)) != -1) {
                fileLength += length;
            }
            bookRecord.totalLength = fileLength;
            Log.e("", "mContentLength:" + fileLength);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        loadBuffer();
        try {
            int lastPos = 0;
            // Chapter 0 starts at 0 and is named by the preview, so text before the first title
            // has a chapter; chapters are appended to a list not cleared here.
            Chapter firstChapter = new Chapter();
            firstChapter.bookId = bookRecord.id + "";
            firstChapter.beginPos = 0;
            firstChapter.index = 0;
            firstChapter.name = preview;
            bookRecord.chapters.add(firstChapter);
            while (position < fileLength) {
                StringBuffer paraText = new StringBuffer();
                char[] data = readForward(position);
                paraText.append(data);
                String paraString = paraText.toString();
                // A title is a line under 40 chars, newline included, that contains both 第 and 章.
                if (paraString.length() < 40 && paraString.contains("章") && paraString.contains("第")) {
                    Chapter ch = new Chapter();
                    lastPos = position;
                    ch.beginPos = position;
                    ch.index = chapterIndex;
                    ch.name = paraString.trim();
                    ch.bookId = bookRecord.id + "";
                    bookRecord.chapters.add(ch);
                    // The previous chapter ends where this one begins. Example: a first title at
                    // 5200 gives chapter 0 a length of 5200.
                    bookRecord.chapters.get(chapterIndex - 1).length = ch.beginPos - bookRecord.chapters.get(chapterIndex - 1).beginPos;
                    chapterIndex++;
                }

                position += data.length;
            }
            // lastPos is the last title's start, or 0 with no titles, so the final chapter runs to
            // the end of the text.
            bookRecord.chapters.get(bookRecord.chapters.size() - 1).length = fileLength - lastPos;
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public final boolean setReader(BookRecord book) {
        this.bookRecord = book;
        // Taking the stored encoding lets later reads decode without running detectCharset.
        charset = this.bookRecord.encode;
        return false;
    }

    @Override
    public final boolean seekTo(Chapter chapter, int offset) {
        // Zeroing the window forces readForward to reload, since any position is at or past
        // loadedEnd 0; offset is an absolute char index, not relative to the chapter.
        bufferOffset = 0;
        loadedEnd = 0;
        bookRecord.readPosition.chapter = chapter;
        bookRecord.readPosition.chapterId = chapter.index;
        bookRecord.readPosition.markPos = offset;
        position = offset;
        return false;
    }

    @Override
    public final Vector getPageContent() {
        // Remember the start of the shown page so restoreOffset can return to it.
        bookRecord.readPosition.markPos = pageStart;
        return pageLines;
    }

    /**
     * 查看是否处于第一章的第一页
     */
    @Override
    public final boolean isAtStart() {
        return pageStart <= 0;
    }

    /**
     * 查看是否处于最后一页
     */
    @Override
    public final boolean isAtEnd() {
        // True only in the last chapter with at most one char left after the laid-out page.
        return bookRecord.readPosition.chapter.index >= bookRecord.chapters.size() - 1 && position + 1 >= fileLength;
    }

    /**
     * 查看当前页是否从内容开头开始
     */
    @Override
    public final boolean isAtPageStart() {
        return pageStart <= 0;
    }

    /**
     * 查看是否处于最后一页最后一段
     */
    @Override
    public final boolean isAtPageEnd() {
        return position + 1 >= fileLength;
    }

    @Override
    public final boolean nextPage() {
        // A page is laid out only while more than one char remains; otherwise nothing changes.
        if (position < fileLength - 1) {
            pageLines.clear();
            pageStart = position;
            pageLines = paginateForward();
            // The chapter advances at most one step per page, once position has reached the next
            // chapter's start.
            if (bookRecord.readPosition.chapterId + 1 < bookRecord.chapters.size() && position >= bookRecord.chapters.get(bookRecord.readPosition.chapterId + 1).beginPos) {
                nextChapter();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean restoreOffset() {
        // getPageContent set markPos to pageStart, so the next nextPage lays out the shown page
        // again.
        position = bookRecord.readPosition.markPos;
        return false;
    }

    @Override
    public final boolean nextChapter() {
        //切换到下一章节
        int chapterId = ++bookRecord.readPosition.chapterId;
        Chapter chapter = bookRecord.chapters.get(chapterId);
        bookRecord.readPosition.chapter = chapter;
        bookRecord.readPosition.chapterId = chapterId;
        bookRecord.readPosition.markPos = 0;
        return false;
    }

    @Override
    public final boolean previousChapter() {
        // previousPage calls this when pageStart fell before the current chapter's start.
        int chapterId = --bookRecord.readPosition.chapterId;
        Chapter chapter = bookRecord.chapters.get(chapterId);
        bookRecord.readPosition.chapter = chapter;
        bookRecord.readPosition.chapterId = chapterId;
        bookRecord.readPosition.markPos = 0;
        return false;
    }

    @Override
    public final boolean loadLastPage() {
        Vector<String> pageLines = new Vector<String>();
        // Layout begins at the current position and leaves position at the end of the text.
        int start = position;
        do {
            this.pageLines = pageLines;
            // pageStart takes the start of the page laid out in the pass before, so once paging
            // yields nothing, lines and pageStart both belong to the last non-empty page.
            pageStart = start;
            start = position;
            pageLines = paginateForward();
        } while (pageLines.size() > 0);
        return true;
    }

    @Override
    public final boolean previousPage() {
        // At the text start there is nothing earlier, and false comes back.
        if (pageStart > 0) {
            pageLines.clear();
            pageStart = pageStart < 0 ? 0 : pageStart;

            Vector backwardLines = new Vector();

            // Whole paragraphs are read backward and wrapped until at least lineCount lines are
            // gathered; at the text start readBackward yields empty paragraphs, each adding a
            // blank line, so the loop still ends.
            while (backwardLines.size() < BookManager.getInstance().getConfig().lineCount && pageStart >= 0) {
                Vector frontLines = new Vector();
                char[] data = readBackward(pageStart);
                pageStart -= data.length;
                StringBuffer paraText = new StringBuffer();
                paraText.append(data);

                String paraString = paraText.toString();
                paraString = paraString.replaceAll("\r\n", "");
                paraString = paraString.replaceAll("\n", "");

                if (paraString.length() == 0) {
                    frontLines.add(paraString);
                }

                while (paraString.length() > 0) {
                    int len = BookManager.getInstance().getConfig().paint.breakText(
                            paraString, true, BookManager.getInstance().getConfig().textWidth, null);

                    frontLines.add(paraString.substring(0, len));
                    paraString = paraString.substring(len);

                }
                // Earlier paragraphs go in front, keeping lines in text order.
                backwardLines.addAll(0, frontLines);
            }

            // Extra top lines are dropped and pageStart moves past their chars. Example: lineCount
            // 3 with 5 gathered lines drops the first 2.
            while (backwardLines.size() > BookManager.getInstance().getConfig().lineCount) {
                pageStart += ((String) backwardLines.get(0)).length();
                backwardLines.remove(0);
            }
            // Laying the page out forward from pageStart makes its lines and position match what
            // nextPage would give from there.
            position = pageStart;
            pageLines = paginateForward();
            if (pageStart < bookRecord.readPosition.chapter.beginPos) {
                previousChapter();
            }
            return true;
        }
        return false;
    }

    @Override
    public final boolean seekToPageStart() {
        // paginateForward leaves pageStart unchanged, so the loop body runs once and lays the
        // shown page out again from its start.
        markPos = pageStart;
        position = markPos;
        Vector<String> pageLines = new Vector<String>();
        do {
            pageLines = paginateForward();
        } while (markPos > pageStart);
        this.pageLines = pageLines;
        return false;
    }

    @Override
    public final boolean loadFile() {
        // Needs setReader first and at least one stored chapter, since lastElement throws on an
        // empty list.
        bufferOffset = 0;
        // The length is not stored with the book; the last chapter ends where the text ends.
        Chapter last = bookRecord.chapters.lastElement();
        fileLength = last.beginPos + last.length;
        bookRecord.totalLength = fileLength;
        bookRecord.readPosition.chapter = bookRecord.chapters.get(bookRecord.readPosition.chapterId);
        loadBuffer();
        return false;
    }

    @Override
    public final float getProgress() {
        // Example: pageStart 50000 of 200000 chars gives 0.25; at most one char left gives 1.
        return (position + 1 < fileLength) ? (float) pageStart / bookRecord.totalLength : 1;
    }
}
