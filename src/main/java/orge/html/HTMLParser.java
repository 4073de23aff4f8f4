/*
 * Turns HTML from a local path, an http URL or a Reader into an orge.dom4j Document by wiring a
 * fresh DOMFragmentParser to a new Document. It also guesses, from a file's name and leading
 * bytes, whether that file is HTML, MHT-style MIME text or UTF-7 HTML. The parse overloads fill in
 * defaults and end in one of two workers, which record the parser's detected encoding in charset.
 * isHTMLFile(File) runs name and header-line checks, then hands the first 2048 bytes to
 * isHTMLFile(byte[]), which decodes them under several charsets and tries regexes and fixed
 * leading-tag probes. Results live in instance fields tied to the last File checked, so the
 * isMHTFile, isUTF7HTMLFILE and isMHTEXCELFile queries must follow that check, and reset clears
 * them. Static helpers classify a parsed Document by Office markers and resolve paths relative to
 * a main file.
 */
package orge.html;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.Buffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import orge.dom4j.Branch;
import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.parsers.DOMFragmentParser;
import orge.html.sax.IProcessor;


public class HTMLParser
{

  public final static boolean DEBUG_HTML_PRODUCT = false;
  public final static boolean DEBUG_HTML_STYLE = false;
  public final static boolean DEBUG_HTML_FIEL = false;

  /**
   * Set by the sniffing methods and read back only through isMHTFile, and only while the queried
   * file equals currentFile.
   */
  private boolean is_MS_MHT_File;
  private File currentFile;// 当前判断的文件

  /**
   * Set only on the first pass of the byte check, with 8859_1 decoding, when the buffer opens with
   * the lowercase-compared literal "+adw-html" or "+adw-table".
   */
  private boolean is_UTF_7_HTML_FILE;
  /**
   * Set when the decoded text contains the Excel notice pattern; unlike the other flags,
   * isMHTEXCELFile returns it without checking which file was sniffed.
   */
  private boolean is_MS_MHT_EXCEL_File;

  /**
   * Encoding reported by the parser after the last parse that returned normally; it is null after
   * reset until such a parse completes.
   */
  private String charset;

  public HTMLParser()
  {
  }

  public String getCharset()
  {
    return charset;
  }

  public boolean isMHTEXCELFile()
  {
    return is_MS_MHT_EXCEL_File;
  }

  /**
   * Answers only for the file last given to isHTMLFile(File); any other file, or no check yet,
   * gives false even if that file is MHT.
   */
  public boolean isMHTFile(File file)
  {
    if (currentFile != null && currentFile.equals(file))
    {
      return is_MS_MHT_File;
    }
    return false;
  }

  /**
   * Like isMHTFile, this gives false for any file other than the last one given to
   * isHTMLFile(File).
   */
  public boolean isUTF7HTMLFILE(File file)
  {
    if (currentFile != null && currentFile.equals(file))
    {
      return is_UTF_7_HTML_FILE;
    }
    return false;
  }

  /**
   * Clears every sniff result and the recorded charset, so isMHTFile and isUTF7HTMLFILE return
   * false until isHTMLFile(File) runs again.
   */
  public void reset()
  {
    is_MS_MHT_File = false;
    currentFile = null;
    is_UTF_7_HTML_FILE = false;
    is_MS_MHT_EXCEL_File = false;
    charset = null;
  }

  /**
   * Every String-URI overload funnels into the six-argument parse, and those without a fileType
   * argument pass 16, the value analyzeHTMLType returns for Word markers.
   */
  public Document parse(String uri, IProcessor processor) throws SAXException, IOException
  {
    return parse(uri, true, processor);
  }

  public Document parse(String uri) throws SAXException, IOException
  {
    return parse(uri, true, null);
  }

  public Document parse(String uri, int fileType) throws SAXException, IOException
  {
    return parse(uri, true, null, fileType);
  }

  public Document parse(String uri, boolean enableEntityResolve) throws SAXException, IOException
  {
    return parse(uri, null, enableEntityResolve, null);
  }

  public Document parse(String uri, boolean enableEntityResolve, IProcessor processor) throws SAXException, IOException
  {
    return parse(uri, null, enableEntityResolve, processor);
  }

  public Document parse(String uri, boolean enableEntityResolve, IProcessor processor, int fileType) throws SAXException, IOException
  {
    return parse(uri, null, enableEntityResolve, processor, fileType, null);
  }

  public Document parse(String uri, String encoding) throws SAXException, IOException
  {
    return parse(uri, null, true, null, 16, encoding);
  }

  public Document parse(String uri, String encoding, boolean enableEntityResolve) throws SAXException, IOException
  {
    return parse(uri, encoding, enableEntityResolve, null);
  }

  public Document parse(String uri, String encoding, boolean enableEntityResolve, IProcessor processor) throws SAXException, IOException
  {
    return parse(uri, encoding, enableEntityResolve, processor, 16, null);
  }

  /**
   * Opens the URI as an http stream or a local file, builds an empty Document linked to a new
   * DOMFragmentParser, parses into it, records the detected charset and returns the filled
   * Document. The stream is closed even if parsing throws, while the parser and, for large inputs,
   * the scanner state are disposed only after a normal return.
   */
  public Document parse(String uri, String encoding, boolean enableEntityResolve, IProcessor processor, int fileType, String mainFileChartSet) throws SAXException, IOException
  {
    InputStream in;
    InputSource source;
    int available;
    // A leading "file:/" is stripped first, so "file:/C:/a.htm" opens as "C:/a.htm".
    uri = parseIllegalFileName(uri);
    // The prefix test is case-insensitive and accepts both slash styles; an "https:" URI does not
    // start with "http:/" and so goes to the FileInputStream branch.
    if (uri.toLowerCase().startsWith("http:/") || uri.toLowerCase().startsWith("http:\\"))
    {

      // fixURI and then encodeURL normalise the text before it becomes a java.net.URL, and the
      // normalised form is also what the system id and the Document's file name receive.
      String url = HTMLScanner.encodeURL(HTMLScanner.fixURI(uri));
      uri = url;
      URL u = new URL(url);
      in = u.openStream();
      // The source reads from in, which also serves for available() and close().
      source = new InputSource(in);
      // available() gives only the bytes readable without blocking at this moment; the value
      // serves solely for the size test before returning.
      available = in.available();
    } else
    {
      in = new FileInputStream(uri);
      source = new InputSource(in);
      available = in.available();
    }
    source.setSystemId(uri);

    // A null or unsupported name leaves the source encoding unset; Charset.isSupported throws
    // IllegalCharsetNameException for a syntactically illegal name rather than returning false.
    if (encoding != null && Charset.isSupported(encoding))
    {

      // GB2312 and BIG5, matched in any letter case, are replaced by GBK and MS950 before being
      // set on the source.
      if ("GB2312".equalsIgnoreCase(encoding))
      {
        encoding = "GBK";
      } else if ("BIG5".equalsIgnoreCase(encoding))
      {
        encoding = "MS950";
      }

      source.setEncoding(encoding);
    }

    DOMFragmentParser parser = new DOMFragmentParser(processor);
    // The file type reaches the parser only when no processor is given; when a processor is given,
    // the fileType argument has no effect.
    if (processor == null)
    {
      parser.setFileType(fileType);
    }
    Document doc = DocumentHelper.createDocument();
    doc.setFileName(uri);
    
    // The Document and parser are linked both ways before parsing: the Document gets the parser's
    // dispatch handler, and the parser writes into the Document's style sheet.
    doc.setDispatchHandler(parser.getDispatchHandler());
    parser.setWStyleSheet(doc.getWStyleSheet());
    parser.setMainFileCharset(mainFileChartSet);
    // This test runs after the encoding block, so a ".xml" URI is always read as UTF-8 in fragment
    // mode, overriding any encoding argument.
    if (uri.toLowerCase().endsWith(".xml"))
    {
      parser.setFragment(true);
      source.setEncoding("UTF-8");
    }
    try
    {
      parser.parse(source, doc, processor);
      // Reached only when parse returns, so a failed parse leaves the previous charset value in
      // place.
      charset = parser.getHTMLEncoding();
    } finally
    {
      in.close();
    }
    parser.dispose();
    // 2000 * 1024 = 2,048,000, so the shared scanner state is disposed only when more than that
    // many bytes were available at open.
    if (available > 2000 * 1024)
    {
      HTMLScanner.dispose();
    }

    return doc;
  }

  /**
   * Defaults the file type to 16, as the URI overloads do.
   */
  public Document parse(String uri, Reader reader, IProcessor processor) throws SAXException, IOException
  {
    return parse(uri, reader, processor, 16);
  }

  /**
   * Uses the same wiring as the URI worker, but with no encoding handling, no XML special case and
   * no stream of its own. The caller keeps ownership of the reader, which is not closed here, and
   * HTMLScanner.dispose runs after every successful call regardless of input size.
   */
  public Document parse(String uri, Reader reader, IProcessor processor, int fileType) throws SAXException, IOException
  {
    InputSource source = new InputSource(reader);
    source.setSystemId(uri);
    // The processor goes both to the constructor and to parse; as in the URI path, the file type
    // is set only when it is null.
    DOMFragmentParser parser = new DOMFragmentParser(processor);
    if (processor == null)
    {
      parser.setFileType(fileType);
    }
    Document doc = DocumentHelper.createDocument();
    doc.setFileName(uri);
    
    doc.setDispatchHandler(parser.getDispatchHandler());
    parser.setWStyleSheet(doc.getWStyleSheet());
    parser.parse(source, doc, processor);
    charset = parser.getHTMLEncoding();

    parser.dispose();
    HTMLScanner.dispose();
    return doc;
  }

  /**
   * Prints to standard output without consulting the DEBUG constants.
   */
  public static void debug(String s)
  {
    System.out.println(s);
  }

  /**
   * 根据information 判断 属于哪一种HTML文档
   */
  public static int analyzeHTMLType(Document doc)
  {
    // Checks run in a fixed order and the first hit returns: head children first, then body
    // children, then root-element attributes. 17 is the value isMSExcelHTML tests for, 16 Word and
    // 18 PowerPoint, while 15 comes back when nothing matches. Only direct children of head and
    // body are examined.
    Branch head = doc.getHead();
    if (head != null)
    {
      for (int i = 0, size = head.nodeCount(); i < size; i++)
      {
        Node node = head.node(i);
        if (node.getNodeType() != Node.ELEMENT_NODE)
        {
          continue;
        }
        String nodeName = node.getName();
        // Element names are compared case-sensitively here as "META" and "XML", and the content
        // attribute must equal the marker exactly; the first matching META decides, so one
        // carrying "Excel.Sheet" ahead of a Word META yields 17.
        if ("META".equals(nodeName))
        {
          Element element = (Element) node;
          String innerText = element.attributeValue("content", true);

          if ("Word.Document".equals(innerText))
          {
            return 16;
          } else if ("Excel.Sheet".equals(innerText))
          {
            return 17;
          } else if ("PowerPoint.Slide".equals(innerText))
          {
            return 18;
          }
        } else if ("XML".equals(nodeName))
        {
          Element ele = (Element) node;
          for (int j = 0, size1 = ele.nodeCount(); j < size1; j++)
          {
            if ("ExcelWorkbook".equalsIgnoreCase(ele.node(j).getName()))
            {
              return 17;
            }
          }
        }
      }
    }
    Branch body = doc.getBody();
    if (body != null)
    {
      for (int i = 0, size = body.nodeCount(); i < size; i++)
      {
        Node node = body.node(i);
        // A table directly under body with a direct col child counts as Excel output; tables
        // nested deeper are not visited.
        if ("table".equalsIgnoreCase(node.getName()) && node.getNodeType() == Node.ELEMENT_NODE)
        {
          Element ele = (Element) node;
          for (int j = 0, size1 = ele.nodeCount(); j < size1; j++)
          {
            if ("col".equalsIgnoreCase(ele.node(j).getName()))
            {
              return 17;
            }
          }
        }
      }
    }
    
    Element rootElement = doc.getRootElement();
    if (rootElement != null)
    {
      for (int i = 0, size = rootElement.attributeCount(); i < size; i++)
      {
        String value = rootElement.attribute(i).getValue();
        // Values of 20 characters or fewer are skipped, as are those not starting with u or U; the
        // rest are lowercased, so an upper-case namespace URN still matches.
        if (value != null && value.length()>20)
        {
          char first = value.charAt(0);
          if (first == 'u' || first == 'U')
          {
            value = value.toLowerCase();
            if("urn:schemas-microsoft-com:office:excel".equals(value)){
              return 17;
            }else if("urn:schemas-microsoft-com:office:word".equals(value)){
              return 16;
            }else if("urn:schemas-microsoft-com:office:powerpoint".equals(value)){
              return 18;
            }
          }
        }
      }
    }
    return 15;
  }

  /**
   * Each of these three runs the whole analysis again, so calling analyzeHTMLType once and
   * comparing its result is cheaper when more than one answer is needed.
   */
  public static boolean isMSExcelHTML(Document doc)
  {
    return analyzeHTMLType(doc) == 17;
  }

  public static boolean isMSPowerPointHTML(Document doc)
  {
    return analyzeHTMLType(doc) == 18;
  }

  public static boolean isMSWordHTML(Document doc)
  {
    return analyzeHTMLType(doc) == 16;
  }

  /**
   * Records the file as currentFile and clears all flags before any check, so a negative result
   * still replaces the earlier one. Names ending in .eml or mht, and .doc names, get a header-line
   * count first. If that count is too low, or for any other name except .txt, the first 2048 bytes
   * go to isHTMLFile(byte[]).
   */
  public boolean isHTMLFile(File file)
  {
    currentFile = file;
    is_MS_MHT_File = false;
    is_UTF_7_HTML_FILE = false;
    is_MS_MHT_EXCEL_File = false;
    if (!file.exists() || file.isDirectory())
    {
      return false;
    }
    try
    {
      String fName = file.getName().toLowerCase();

      // A .txt name is rejected before any content is read.
      if (fName.endsWith(".txt"))
      {
        return false;
      }

      if (fName.endsWith(".eml") || fName.endsWith("mht"))
      {
        // Header names are matched case-sensitively as substrings, so "Content-Typ" also matches
        // "Content-Type".
        String strs[] =
        { "Return-Path", "Delivered-To", "Received", "From", "To", "Cc", "MIME-Version", "Subject", "Content-Typ" };

        BufferedReader buff = null;

        int count1 = 0;
        int count2 = 10;
        try
        {
          buff = new BufferedReader(new FileReader(file));
          String str;
          // Pre-decrementing from 10 allows at most ten lines. Lines without a colon are read but
          // not counted, and the break makes each counted line add at most one.
          while (--count2 >= 0 && ((str = buff.readLine()) != null))
          {
            if (str.indexOf(':') == -1)
            {
              continue;
            }

            for (int i = 0; i < strs.length; i++)
            {
              if (str.indexOf(strs[i]) != -1)
              {
                count1++;
                break;
              }
            }
          }

          // Three header-like lines among the first ten, for example From:, To: and Subject:, mark
          // the file as MHT and end the check with true.
          if (count1 >= 3)
          {
            is_MS_MHT_File = true;
            this.currentFile = file;
            return true;
          }
        } catch (Exception ex)
        {
        } finally
        {
          if (buff != null)
          {
            buff.close();
          }
        }
      } else if (fName.endsWith(".doc"))
      {
        String strs[] =
        { "from", "mime-version", "subject", "content-type" };

        BufferedReader buff = null;

        int count1 = 0;
        int count2 = 5;

        try
        {
          buff = new BufferedReader(new FileReader(file));
          String str;
          // .doc files get a looser test than .eml and mht: at most five lines are read and
          // lowercased before matching, and two hits suffice, so "MIME-Version: 1.0" plus
          // "Content-Type: text/html" is enough.
          while (--count2 >= 0 && ((str = buff.readLine()) != null))
          {
            if (str.indexOf(':') == -1)
            {
              continue;
            }
            str = str.toLowerCase();
            for (int i = 0; i < strs.length; i++)
            {
              if (str.indexOf(strs[i]) != -1)
              {
                count1++;
                break;
              }
            }
          }
          if (count1 >= 2)
          {
            is_MS_MHT_File = true;
            this.currentFile = file;
            return true;
          }
        } catch (Exception ex)
        {
        } finally
        {
          if (buff != null)
          {
            buff.close();
          }
        }
      }
    } catch (Exception e)
    {
    }

    // The array is always 2048 bytes long, and bytes past the end of a shorter file stay zero.
    // Because the byte check sizes its work by the array length, a file always takes its 2048-char
    // route.
    byte[] bb = new byte[2048];
    FileInputStream input = null;
    try
    {
      input = new FileInputStream(file);
      input.read(bb);
    } catch (IOException e)
    {
      return false;
    } finally
    {
      try
      {
        if (input != null)
        {
          input.close();
        }
      } catch (IOException e)
      {
      }
    }

    return isHTMLFile(bb);
  }

  /**
   * Tries each charset in turn, decoding a prefix of the bytes and looking for HTML structure,
   * leading tags or MIME headers; any confirmed hit returns true at once, otherwise a last check
   * under the platform default charset decides. Flags are reset on entry but currentFile is left
   * as it is, so isMHTFile reports this result only for the file last passed to isHTMLFile(File).
   */
  public boolean isHTMLFile(byte[] barr)
  {
    boolean isHTML = false;
    is_MS_MHT_File = false;
    is_UTF_7_HTML_FILE = false;
    is_MS_MHT_EXCEL_File = false;
    ByteArrayInputStream bi = null;
    // Index 6 is the platform default, also used by the short-input and final fallback reads; any
    // name the runtime does not support is skipped inside the loop.
    String charset_[] =
    { "8859_1", "UTF-16", "UTF-8", "GB2312", "GBK", "Big5", Charset.defaultCharset().name() };

    try
    {
      bi = new ByteArrayInputStream(barr);
      int dlen = bi.available();
      // Data of 2048 bytes or more is capped at 2048 chars of decoding, and data under 13 bytes
      // leaves the method early.
      if (dlen < 2048)
      {
        if (dlen < 13)
        {
          try
          {
            bi.close();
            bi = null;
          } catch (Exception ex)
          {
          }
          try
          {
            bi = new ByteArrayInputStream(barr);
            InputStreamReader reader = new InputStreamReader(bi, charset_[6]);
            char[] chars = new char[60];
            int n = reader.read(chars);
            if (n > 0)
            {
              String head = String.valueOf(chars, 0, n).trim().toUpperCase();
              if (head.startsWith("<!DOCTYPE"))
              {
                isHTML = true;
              } else if (head.startsWith("<HTML>"))
              {
                isHTML = true;
              }
            }
          } catch (Exception ee1)
          {
            isHTML = false;
          } finally
          {
            if (bi != null)
            {
              try
              {
                bi.close();
                bi = null;
              } catch (Exception ex1)
              {
              }
            }
          }
          // input this short is never reported as HTML, whatever its prefix
          return false;
        }
      } else
      {
        dlen = 2048;
      }
      // odd lengths are halved until even, then doubled while still below the data length
      int rlen = dlen;
      // Worked cases: 13 halves to 6, then doubles to 12, since 24 is not below 13. 15 halves to
      // 7, 3, 1 and 0, is raised to 2, then doubles to 4 and 8. 100 stays 100. The result is the
      // number of chars requested per charset.
      while (rlen % 2 != 0)
      {
        rlen /= 2;// 一半
      }
      if (rlen <= 0)
      {
        rlen = 2;
      }
      if (rlen < 2048)
      {
        while (rlen * 2 < dlen)
        {
          rlen *= 2;
        }
      }
      dlen = rlen;
      // htmlpt needs an html start tag followed, after optional blanks, by another tag. ht has
      // alternatives for a head or body start tag followed the same way. msmehpt looks for
      // "MIME-Version:" followed by one whitespace character.
      Pattern htmlpt = Pattern.compile("<\\s*html\\s*([^>]*)>\\s*<\\w", Pattern.CASE_INSENSITIVE);
      Pattern ht = Pattern.compile("(<\\s*head\\s*([^>]*)>\\s*<\\w)|(<\\s*body\\s*([^>]*)>\\s*<\\w)|", Pattern.CASE_INSENSITIVE);
      Pattern msmehpt = Pattern.compile("\\s*MIME-Version:\\s<*");
      char[] chars = null;
      // wtray holds the reader for the current charset, typed as Object and cast at each use; it
      // and bi are closed and replaced at the start of each pass.
      Object wtray = null;
      boolean flag = false;
      try
      {
        for (int j = 0; j < charset_.length; j++)
        {
          Charset cset;
          try
          {
            cset = Charset.forName(charset_[j]);
          } catch (Exception ex1)
          {
            continue;
          }
          if (wtray != null)
          {
            try
            {
              ((InputStreamReader) wtray).close();
              wtray = null;
            } catch (Exception ex2)
            {
            }
          }
          if (bi != null)
          {
            try
            {
              bi.close();
              bi = null;
            } catch (Exception ex3)
            {
            }
          }
          // Each pass decodes the same bytes afresh from offset 0 through a new stream and reader.
          bi = new ByteArrayInputStream(barr);
          wtray = new InputStreamReader(bi, cset);
          chars = new char[dlen];
          flag = false;
          // This is a single read call, so fewer than dlen chars may arrive, and a pass that
          // decodes nothing moves on to the next charset.
          int read = ((InputStreamReader) wtray).read(chars);
          if (read <= 0)
          {
            continue;
          }

          // The wrap limits the buffer to the chars actually read. Each later clear() resets the
          // position to 0 and widens the limit to the whole array, while rewind() resets only the
          // position.
          CharBuffer buff = CharBuffer.wrap(chars, 0, read);

          Matcher matcher = htmlpt.matcher(buff);
          if (matcher.find())
          {
            flag = true;
          }
          ((Buffer) buff).clear();
          // The Excel notice text also counts as structure, and it sets is_MS_MHT_EXCEL_File even
          // if the rest of the check later fails.
          Pattern excel_info_pattern = Pattern.compile("\\s*For Excel XP or later versions only.\\s<*");
          matcher = excel_info_pattern.matcher(buff);

          if (matcher.find())
          {
            is_MS_MHT_EXCEL_File = true;
            flag = true;
          }
          // Structure was found, so the code next confirms that a head or body tag follows and
          // that the text starts with a tag, then looks for a MIME header.
          if (flag)
          {
            ((Buffer) buff).clear();
            Matcher htm = ht.matcher(buff);
            if (!htm.find())
            {
              htmlpt = ht;
              flag = false;
            } else
            {
              ((Buffer) buff).clear();
              // the first non-blank char or one of the next eleven must be '<'
              flag = false;
              while (buff.remaining() > 0)
              {
                char ch = buff.get();
                if (ch == '\n' || ch == '\t' || ch == '\r' || ch == ' ')
                {
                  continue;
                } else
                {
                  flag = ch == '<';
                  break;
                }
              }
              int b = 10;
              while (buff.remaining() > 0 && b-- >= 0)
              {
                char ch = buff.get();
                if (ch == '\n' || ch == '\t' || ch == '\r' || ch == ' ')
                {
                  continue;
                } else if (ch == '<')
                {
                  flag = true;
                }
              }
              ((Buffer) buff).clear();
              Matcher mtt = msmehpt.matcher(buff);
              // A MIME-Version header with no leading '<' marks the data as MHT and breaks out of
              // the charset loop with flag set, which makes the method return true; with a leading
              // '<' the data is flagged MHT as well.
              if (mtt.find())
              {
                if (!flag)
                {
                  ((Buffer) buff).clear();
                  if (msmehpt.matcher(buff).find())
                  {
                    is_MS_MHT_File = true;
                    flag = true;
                    break;
                  }
                  ((Buffer) buff).clear();

                  while (buff.remaining() > 0)
                  {
                    char ch = buff.get();
                    if (ch == '\n' || ch == '\t' || ch == '\r' || ch == ' ')
                    {
                      continue;
                    } else
                    {
                      break;
                    }
                  }
                  // Matches the later MIME check: the skip loop has already consumed the first
                  // non-blank char, so the next twelve must read IME-Version:, otherwise the MHT
                  // flag is withdrawn.
                  char[] msexcelinfo =
                  { 'I', 'M', 'E', '-', 'V', 'e', 'r', 's', 'i', 'o', 'n', ':' };
                  int index = 0;
                  is_MS_MHT_File = true;
                  flag = true;
                  while (buff.remaining() > 0 && index < msexcelinfo.length)
                  {
                    char c = buff.get();
                    index++;
                    if (c != msexcelinfo[index - 1])
                    {
                      flag = false;
                      break;
                    }
                  }
                  if (!flag)
                  {
                    is_MS_MHT_File = false;
                  }
                } else
                {
                  is_MS_MHT_File = true;
                }
              }
              // later charsets start with the MIME pattern
              htmlpt = msmehpt;
            }
          } else
          {
            ((Buffer) buff).clear();
            // leading tags: <HTML> <!DOCTYPE <TABLE <!--P <STYLE <META <HEAD <BODY <DIV <SCRIPT <TITLE <BR>
            if (buff.capacity() > 5)
            {
              // Each probe below runs only if all earlier ones failed, and each uppercases chars
              // before comparing, so the tags match in any case. This first probe skips leading
              // blanks, and when the first non-blank char is '<' it compares the rest of <HTML>
              // after it.
              char[] ch1 = new char[]
              { '<', 'H', 'T', 'M', 'L', '>' };
              int ff = 0;
              boolean b = false;
              while (buff.remaining() > 0)
              {
                char ch = buff.get();
                if (ch == '\n' || ch == '\t' || ch == '\r' || ch == ' ')
                {
                  continue;
                } else if (ch == '<')
                {
                  ff = 1;
                  break;
                } else
                {
                  break;
                }
              }
              b = true;
              while (buff.remaining() > 0 && ff < ch1.length)
              {
                int ch = Character.toUpperCase(buff.get());
                ff++;
                if (ch != ch1[ff - 1])
                {
                  b = false;
                  break;
                }
              }
              // Without the closing '>' the same prefix still passes from the first char, so
              // "<html lang=en>" matches here, but leading blanks defeat it.
              if (!b)
              {
                ch1 = new char[]
                { '<', 'H', 'T', 'M', 'L' };
                ((Buffer) buff).rewind();
                ff = 0;
                b = true;
                while (buff.remaining() > 0 && ff < ch1.length)
                {
                  int ch = Character.toUpperCase(buff.get());
                  ff++;
                  if (ch != ch1[ff - 1])
                  {
                    b = false;
                    break;
                  }
                }
              }
              if (!b)
              {
                ch1 = new char[]
                { '<', '!', 'D', 'O', 'C', 'T', 'Y', 'P', 'E' };
                ((Buffer) buff).rewind();
                ff = 0;
                b = true;
                while (buff.remaining() > 0 && ff < ch1.length)
                {
                  int ch = Character.toUpperCase(buff.get());
                  ff++;
                  if (ch != ch1[ff - 1])
                  {
                    b = false;
                    break;
                  }
                }
              }
              if (!b)
              {
                ch1 = new char[]
                { '<', 'T', 'A', 'B', 'L', 'E' };
                ((Buffer) buff).rewind();
                // ch starts as '1', so an all-blank buffer cannot match. Spaces, CR, LF and the
                // three chars a UTF-8 byte order mark becomes under 8859_1 are skipped before the
                // '<'; tabs are not.
                char ch = '1';
                while (buff.remaining() > 0)
                {
                  ch = buff.get();
                  if (Character.toUpperCase(ch) == ' ' || Character.toUpperCase(ch) == '\r' || Character.toUpperCase(ch) == '\n' || ch == '\u00ef' || ch == '\u00bb' || ch == '\u00bf')
                  {
                    continue;
                  } else
                  {
                    break;
                  }
                }
                b = false;
                if (Character.toUpperCase(ch) == ch1[0])
                {
                  // The remaining five letters are compared directly after that '<'.
                  if (buff.position() < buff.limit())
                  {
                    ff = 1;
                    b = true;
                    while (buff.remaining() > 0 && ff < ch1.length)
                    {
                      int ch2 = Character.toUpperCase(buff.get());
                      ff++;
                      if (ch2 != ch1[ff - 1])
                      {
                        b = false;
                        break;
                      }
                    }
                  }
                }

              }

              if (!b)
              {
                ch1 = new char[]
                { '<', '!', '-', '-', 'P' };
                ((Buffer) buff).rewind();
                ff = 0;
                b = true;
                while (buff.remaining() > 0 && ff < ch1.length)
                {
                  int ch = Character.toUpperCase(buff.get());
                  ff++;
                  if (ch != ch1[ff - 1])
                  {
                    b = false;
                    break;
                  }
                }
              }
              if (!b)
              {
                ch1 = new char[]
                { '<', 'S', 'T', 'Y', 'L', 'E' };
                ((Buffer) buff).rewind();
                ff = 0;
                b = true;
                while (buff.remaining() > 0 && ff < ch1.length)
                {
                  int ch2 = Character.toUpperCase(buff.get());
                  ff++;
                  if (ch2 != ch1[ff - 1])
                  {
                    b = false;
                    break;
                  }
                }
              }
              // U+00EF, U+00BB and U+00BF are skipped anywhere inside the match and not counted,
              // so a byte order mark read under 8859_1 may precede <META, but blanks may not.
              if (!b)
              {
                ch1 = new char[]
                { '<', 'M', 'E', 'T', 'A' };
                ((Buffer) buff).rewind();
                ff = 0;
                b = true;
                while (buff.remaining() > 0 && ff < ch1.length)
                {
                  char ch = buff.get();
                  if (ch == '\u00ef' || ch == '\u00bb' || ch == '\u00bf')
                  {
                    continue;
                  }
                  ch = Character.toUpperCase(ch);
                  ff++;
                  if (ch != ch1[ff - 1])
                  {
                    b = false;
                    break;
                  }
                }
              }
              if (!b)
              {
                ch1 = new char[]
                { '<', 'H', 'E', 'A', 'D' };
                ((Buffer) buff).rewind();
                ff = 0;
                b = true;
                while (buff.remaining() > 0 && ff < ch1.length)
                {
                  int ch = Character.toUpperCase(buff.get());
                  ff++;
                  if (ch != ch1[ff - 1])
                  {
                    b = false;
                    break;
                  }
                }
              }
              if (!b)
              {
                ch1 = new char[]
                { '<', 'B', 'O', 'D', 'Y' };
                ((Buffer) buff).rewind();
                ff = 0;
                b = true;
                while (buff.remaining() > 0 && ff < ch1.length)
                {
                  int ch = Character.toUpperCase(buff.get());
                  ff++;
                  if (ch != ch1[ff - 1])
                  {
                    b = false;
                    break;
                  }
                }
              }

              // Compared char by char, uppercased, against the fixed table below, starting at the
              // first char of the buffer.
              if (!b)
              {
                ch1 = new char[]
                { '\u0d0a', '\u0d0a', '\u0d0a', '\u0d0a', '\u0d0a', '\u0d0a', '\u0d0a', '\u0d0a', '\u0d0a', '\u0d0a', '\u0d0a', '\u0d0a', '\u200d', '\u0a3c', '\u6d65', '\u7461', '\u2068', '\u7474',
                    '\u702d', '\u6571', '\u7569', '\u763d', '\u2243', '\u6f6e', '\u7465', '\u6e74', '\u2d54', '\u7970', '\u6522' };
                ((Buffer) buff).rewind();
                ff = 0;
                b = true;
                while (buff.remaining() > 0 && ff < ch1.length)
                {
                  int ch = Character.toUpperCase(buff.get());
                  ff++;
                  if (ch != ch1[ff - 1])
                  {
                    b = false;
                    break;
                  }
                }
              }
              // <DIV skips blanks and the byte-order-mark chars anywhere inside the match, so " <
              // div" and "<d i v" both pass.
              if (!b)
              {
                ch1 = new char[]
                { '<', 'D', 'I', 'V' };
                ((Buffer) buff).rewind();
                ff = 0;
                b = true;
                while (buff.remaining() > 0 && ff < ch1.length)
                {
                  char ch = buff.get();
                  if (ch == '\n' || ch == '\t' || ch == '\r' || ch == ' ' || ch == '\u00ef' || ch == '\u00bb' || ch == '\u00bf')
                  {
                    continue;
                  }
                  ch = Character.toUpperCase(ch);
                  ff++;
                  if (ch != ch1[ff - 1])
                  {
                    b = false;
                    break;
                  }
                }
              }
              // This second <BODY probe skips blanks anywhere, so an indented body tag, which the
              // earlier unskipping <BODY probe rejects, still matches here.
              if (!b)
              {
                ch1 = new char[]
                { '<', 'B', 'O', 'D', 'Y' };
                ((Buffer) buff).rewind();
                ff = 0;
                b = true;
                while (buff.remaining() > 0 && ff < ch1.length)
                {
                  char ch = buff.get();
                  if (ch == '\n' || ch == '\t' || ch == '\r' || ch == ' ')
                  {
                    continue;
                  }
                  ch = Character.toUpperCase(ch);
                  ff++;
                  if (ch != ch1[ff - 1])
                  {
                    b = false;
                    break;
                  }
                }
              }
              if (!b)
              {
                // UTF-16LE with byte order mark, read as single bytes
                byte[] bytes = new byte[512];
                ((Buffer) buff).rewind();
                // Each char is narrowed to its low byte, so the original bytes come back only
                // where the current charset mapped one byte to one char, as 8859_1 does. At most
                // 512 bytes are taken, and any after the buffer's end stay zero.
                int n = 0;
                while (buff.remaining() > 0)
                {
                  bytes[n++] = (byte) buff.get();
                  if (n >= 512)
                  {
                    break;
                  }
                }
                String text = new String(bytes, "utf-16le").toLowerCase();
                // -1 and -2 are the signed forms of bytes 0xFF and 0xFE, and both tags must appear
                // after index 0 of the decoded text.
                if (bytes[0] == -1 && bytes[1] == -2 && text.indexOf("<html") > 0 && text.indexOf("<head") > 0)
                {
                  b = true;
                }
              }
              if (!b)
              {
                ch1 = new char[]
                { '<', 'S', 'C', 'R', 'I', 'P', 'T' };
                ((Buffer) buff).rewind();
                ff = 0;
                b = true;
                while (buff.remaining() > 0 && ff < ch1.length)
                {
                  int ch = Character.toUpperCase(buff.get());
                  ff++;
                  if (ch != ch1[ff - 1])
                  {
                    b = false;
                    break;
                  }
                }
              }
              if (!b)
              {
                ch1 = new char[]
                { '<', 'T', 'I', 'T', 'L', 'E' };
                ((Buffer) buff).rewind();
                ff = 0;
                b = true;
                while (buff.remaining() > 0 && ff < ch1.length)
                {
                  char ch = buff.get();
                  if (ch == '\n' || ch == '\t' || ch == '\r' || ch == ' ')
                  {
                    continue;
                  }
                  ch = Character.toUpperCase(ch);
                  ff++;
                  if (ch != ch1[ff - 1])
                  {
                    b = false;
                    break;
                  }
                }
              }
              if (!b)
              {
                ch1 = new char[]
                { '<', 'T', 'A', 'B', 'L', 'E' };
                ((Buffer) buff).rewind();
                ff = 0;
                b = true;
                while (buff.remaining() > 0 && ff < ch1.length)
                {
                  char ch = buff.get();
                  if (ch == '\n' || ch == '\t' || ch == '\r' || ch == ' ')
                  {
                    continue;
                  }
                  ch = Character.toUpperCase(ch);
                  ff++;
                  if (ch != ch1[ff - 1])
                  {
                    b = false;
                    break;
                  }
                }
              }
              if (!b)
              {
                ch1 = new char[]
                { '<', 'B', 'R', '>', '<', 'T', 'A', 'B', 'L', 'E' };
                ((Buffer) buff).rewind();
                ff = 0;
                b = true;
                while (buff.remaining() > 0 && ff < ch1.length)
                {
                  char ch = buff.get();
                  if (ch == '\n' || ch == '\t' || ch == '\r' || ch == ' ')
                  {
                    continue;
                  }
                  ch = Character.toUpperCase(ch);
                  ff++;
                  if (ch != ch1[ff - 1])
                  {
                    b = false;
                    break;
                  }
                }
              }
              // Any probe hit clears the MHT flag and returns true at once.
              if (b)
              {
                is_MS_MHT_File = false;
                return true;
              }
            }
            ((Buffer) buff).clear();
            // flag is still false here from the start of the pass, so only the MIME match matters.
            // The skip loop also consumes the first non-blank char, so the next twelve must read
            // IME-Version:. "  MIME-Version: 1.0" passes with its 'M' consumed, while text
            // starting "X-MIME-Version:" fails at the '-'.
            Matcher mtt = msmehpt.matcher(buff);
            if (mtt.find() && !flag)
            {
              ((Buffer) buff).clear();

              while (buff.remaining() > 0)
              {
                char ch = buff.get();
                if (ch == '\n' || ch == '\t' || ch == '\r' || ch == ' ')
                {
                  continue;
                } else
                {
                  break;

                }
              }

              char[] msexcelinfo =
              { 'I', 'M', 'E', '-', 'V', 'e', 'r', 's', 'i', 'o', 'n', ':' };
              int index = 0;
              is_MS_MHT_File = true;
              flag = true;
              while (buff.remaining() > 0 && index < msexcelinfo.length)
              {
                char c = buff.get();
                index++;
                if (c != msexcelinfo[index - 1])
                {
                  flag = false;
                  break;
                }
              }
              if (!flag)
              {
                is_MS_MHT_File = false;
              }
            }
            // later charsets start with the MIME pattern
            htmlpt = msmehpt;
          }
          // At this point flag means either the structure path saw a leading tag or a MIME header
          // was confirmed, and either case ends the method with true.
          if (flag)
          {
            return true;
          }
          // Only on the first pass, with 8859_1 decoding, the start of the buffer is compared,
          // lowercased, with "+adw-html" and then "+adw-table". A match sets is_UTF_7_HTML_FILE
          // and returns true, while a mismatch clears that flag and the MHT flag.
          if (j == 0)
          {
            if (!flag)
            {
              char[] msexcelinfo_new =
              { '+', 'a', 'd', 'w', '-', 'h', 't', 'm', 'l' };
              ((Buffer) buff).clear();
              int index = 0;
              is_UTF_7_HTML_FILE = true;
              flag = true;
              while (buff.remaining() > 0 && index < msexcelinfo_new.length)
              {
                char c = buff.get();
                c = Character.toLowerCase(c);
                index++;
                if (c != msexcelinfo_new[index - 1])
                {
                  flag = false;
                  break;
                }
              }
              if (!flag)
              {
                is_UTF_7_HTML_FILE = false;
                is_MS_MHT_File = false;
              }
            }
            if (!flag)
            {
              char[] msexcelinfo_new =
              { '+', 'a', 'd', 'w', '-', 't', 'a', 'b', 'l', 'e' };
              ((Buffer) buff).clear();
              int index = 0;
              is_UTF_7_HTML_FILE = true;
              flag = true;
              while (buff.remaining() > 0 && index < msexcelinfo_new.length)
              {
                char c = buff.get();
                c = Character.toLowerCase(c);

                index++;
                if (c != msexcelinfo_new[index - 1])
                {
                  flag = false;
                  break;
                }
              }
              if (!flag)
              {
                is_UTF_7_HTML_FILE = false;
                is_MS_MHT_File = false;
              }
            }
            if (flag)
            {
              return flag;
            }
          }
        }
      } catch (Exception exception)
      {
      }
      // This is the fallback after all charsets fail, or after an exception inside the loop: the
      // first 60 chars under the platform default charset, trimmed and uppercased, must start with
      // <!DOCTYPE or <HTML>.
      if (!flag)
      {
        try
        {
          try
          {
            bi.close();
            bi = null;
          } catch (Exception ex2)
          {
          }
          bi = new ByteArrayInputStream(barr);
          wtray = new InputStreamReader(bi, charset_[6]);
          chars = new char[60];
          int nconverted = ((InputStreamReader) wtray).read(chars);
          if (nconverted > 0)
          {
            String head = String.valueOf(chars, 0, nconverted).trim().toUpperCase();
            if (head.startsWith("<!DOCTYPE"))
            {
              flag = true;
            } else if (head.startsWith("<HTML>"))
            {
              flag = true;
            }
          }
        } catch (Exception ex4)
        {
        }
      }
      if (wtray != null)
      {
        try
        {
          bi.close();
          ((InputStreamReader) wtray).close();
        } catch (Exception ex3)
        {
        }
      }

      return flag;
    } finally
    {
      if (bi != null)
      {
        try
        {
          bi.close();
        } catch (Exception e)
        {
        }
      }
    }
  }

  /**
   * Resolves a file referenced by a main document into a path beside it. A null argument gives ""
   * or the other argument; otherwise any part of fileName before a segment starting with the main
   * base name is dropped, and the rest is joined to the main file's directory. For http: main
   * names, the result also passes through HTMLScanner.fixURI.
   */
  public static String parserFilePath(String mainFileName, String fileName)
  {
    if (mainFileName == null)
    {
      return fileName == null ? "" : fileName;
    }
    if (fileName == null)
    {
      return "";
    }
    boolean isHTTPURL = mainFileName.toLowerCase().startsWith("http:");
    File mainFile = new File(mainFileName);
    String fName = mainFile.getName();
    // Only the last dot ends the base name, so "a.b.htm" gives "a.b", and a name without a dot is
    // used whole.
    int Dot = fName.lastIndexOf('.');
    if (Dot != -1)
    {
      fName = fName.substring(0, Dot);
    }
    String lowerMFileName = fileName.toLowerCase();
    fName = fName.toLowerCase();
    // If a path segment of fileName starts with the main file's base name, case-insensitively,
    // everything before it is dropped. For example, main "docs/report.htm" with "x/Report_files/a.png" gives docs +
    // separator + "Report_files/a.png". An empty base name matches at 0 and changes nothing.
    int index = lowerMFileName.indexOf(fName);
    // A hit at 0 is kept as it is, and a hit preceded by anything but a slash or backslash is
    // skipped. For base "report", the text "myreport_files/a.png" therefore has no accepted hit
    // and stays unchanged.
    while (index > 0 && lowerMFileName.charAt(index - 1) != '/' && lowerMFileName.charAt(index - 1) != '\\')
    {
      index = lowerMFileName.indexOf(fName, index + 1);
    }
    if (index != -1)
    {
      fileName = fileName.substring(index);
    }

    // A main name with no directory part, such as "report.htm", has a null parent, so fileName
    // stays relative.
    fileName = mainFile.getParent() == null ? fileName : mainFile.getParent() + File.separatorChar + fileName;
    File files = new File(fileName);
    String path = files.getPath();
    // The joined path passes through File, so its separators are normalised by File before the
    // http: case hands it to fixURI.
    if (!isHTTPURL)
    {
      return path;
    } else
    {
      path = HTMLScanner.fixURI(path);
      return path;
    }
  }

  private static String parseIllegalFileName(String fileName)
  {
    String lowerfName = fileName.toLowerCase();
    if (lowerfName.startsWith("file:/"))
    {
      return fileName.substring("file:/".length());
    }
    return fileName;
  }
}
