/*
 * Wraps a string into lines that fit a pixel width, then draws one page of them on each paint call
 * in one of three modes: static, auto-scrolling line by line, or revealing character by character
 * and jumping a page at a time. setText has to run before paint, because paint uses the font and
 * the line array it builds. All timing is counted in paint calls through tick, so paint is meant
 * to be called once per frame. getInstance hands out one shared object.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Структура элемента текста прокрутки - текстовое сообщение, которое
 * выводится по одной букве, а также постепенно сдвигается вверх.
 */
public final class ScrollText {
    // Область определения размеров отображения текста:
    private int width;
    /**
     * setText clamps height to at least one font line and width to at least one wide glyph.
     */
    private int height;
    // Количество строк на странице:
    public int linesPerPage;
    // Число строк:
    public int lineCount;
    // Переменная смещения страницы в результате прокрутки:
    public int scrollOffset;
    // Параметры для вывода буквенных символов:
    private int revealCount;
    private int revealLine;
    // Шрифт для вывода текста:
    private Font font;
    // Текстовый массив:
    private String[] lines;
    // Режим показа сообщения:
    //   0 = текст не сдвигается и не показывается по буквам;
    //   1 = текст непрерывно сдвигается, но не показывается по буквам;
    //   2 = текст показывается по буквам и сдвигается поэкранно.
    private int mode;
    // Переключатель завершения работы:
    private boolean finished;
    // Таймер:
    private int tick;

    // Единственный экземпляр текста сообщений.
    private static ScrollText instance;

    // *** КОНСТРУКТОРЫ ***

    private ScrollText() {
        // Registering here makes later getInstance calls return this same object.
        instance = this;
    }

    /**
     * Отдать экземпляр сообщения.
     */
    public static ScrollText getInstance() {
        if (instance == null) {
            return new ScrollText();
        }
        return instance;
    }

    public final void scrollBy(int i) {
        scrollOffset += i;
        // The reveal restarts at the top of the new page; revealCount is left as it is.
        revealLine = scrollOffset;
    }

    /**
     * Задание текстовой прокрутки - установка режима, метод заполнения
     * текстового массива из строки (разрезание строки на подстроки), фиксация
     * числа и габаритов строк, сброс служебных переменных.
     */
    public final void setText(String str, Font font, int w, int h, int mode) {
        this.font = font;
        this.mode = mode;
        finished = false;
        scrollOffset = revealLine = revealCount = 0;

        if (h < font.getHeight()) {
            height = font.getHeight();
        } else {
            height = h;
        }
        // The wrap test below never advances on a character wider than the whole width, so the
        // width is kept at least one wide glyph.
        if (w < font.charWidth('哈')) {
            width = font.charWidth('哈');
        } else {
            width = w;
        }

        linesPerPage = height / this.font.getHeight();

        String str_ = str;
        Vector v = new Vector();
        int j = 0;
        int l = 0;
        if (str_ != null) {
            // j indexes the remaining text and l holds the pixel width taken so far on the current
            // line.
            while (str_.length() > j) {
                char c = str_.charAt(j);
                switch (c) {
                    // The tab becomes seven spaces and j stays put, so those spaces are measured
                    // on the next passes.
                    case '\t':
                        StringBuffer sb = new StringBuffer(str_);
                        sb.deleteCharAt(j);
                        sb.insert(j, "       ");
                        str_ = sb.toString();
                        break;
                    // The line ends before the newline, the newline is dropped, and counting
                    // restarts on the rest.
                    case
                            '\n':
                        v.addElement(str_.substring(0, j));
                        str_ = str_.substring(j + 1);
                        j = 0;
                        l = 0;
                        break;
                    default:
                        // A character that would overflow starts the next line; with width 50 and
                        // 10-pixel characters, five fit (l=50) and the sixth (60) wraps.
                        if (l + font.charWidth(c) > width) {
                            v.addElement(str_.substring(0, j));
                            str_ = str_.substring(j);
                            j = 0;
                            l = 0;
                        } else {
                            l += font.charWidth(c);
                            j++;
                        }
                }
            }
            // The remainder becomes the last line, which is empty after a trailing newline.
            v.addElement(str_);
            String[] str__ = new String[v.size()];
            v.copyInto(str__);
            lines = str__;
        } else {
            lines = null;
        }
        // With null text, lineCount keeps its previous value.
        if (lines != null) {
            lineCount = lines.length;
        }
        tick = 0;
    }

    // Метод вывода текста на указанный графический контекст в зависимости от
    // значения сдвиговых переменных и текущего значения внутреннего текстового
    // массива.
    public final void paint(
            Graphics g, int textX, int textY, int color, int anchor) {
        g.setColor(color);
        g.setFont(font);

        switch (mode) {
            case 0:
                // Draws at most linesPerPage lines starting at scrollOffset, each one font height
                // lower than the last.
                for (int c = scrollOffset;
                     c - scrollOffset < linesPerPage && c < lines.length;
                     c++) {
                    g.drawString(lines[c], textX,
                            textY + font.getHeight() * (c - scrollOffset),
                            anchor);
                }
                break;
            case 1:
                // Every 25th call scrolls one line until the last page is shown; reaching it
                // resets tick, and finished is set 40 calls later. With 10 lines and 4 per page,
                // offset 6 is reached after 150 calls. Once finished, this mode and mode 2 draw
                // nothing.
                tick++;
                if (!finished) {
                    for (int c = scrollOffset;
                         c - scrollOffset < linesPerPage && c < lines.length;
                         c++) {
                        g.drawString(lines[c], textX,
                                textY + font.getHeight() * (c - scrollOffset),
                                anchor);
                    }
                    if (tick % 25 == 0 && scrollOffset < lines.length - linesPerPage) {
                        scrollOffset++;
                        if (scrollOffset == lines.length - linesPerPage) {
                            tick = 0;
                        }
                    }
                    if (scrollOffset >= lines.length - linesPerPage &&
                            tick == 40) {
                        finished = true;
                    }
                }
                break;
            case 2:
                tick++;
                if (!finished) {
                    for (int c = scrollOffset;
                         c - scrollOffset < linesPerPage && c < lines.length;
                         c++) {
                        // Lines above revealLine are drawn whole, revealLine is drawn partly, and
                        // lines below it are not drawn yet.
                        if (c < revealLine) {
                            g.drawString(lines[c], textX,
                                    textY + font.getHeight() * (c - scrollOffset),
                                    anchor);
                        }
                        if (c == revealLine) {
                            g.drawSubstring(lines[c], 0, revealCount, textX,
                                    textY + font.getHeight() * (c - scrollOffset),
                                    anchor);
                            // Adds a character every second call; when the line is complete, the
                            // reveal moves to the next line and tick restarts.
                            if (revealCount != lines[c].length() && tick % 2 == 0) {
                                revealCount++;
                                if (revealCount == lines[c].length() &&
                                        revealLine - scrollOffset < linesPerPage) {
                                    revealLine++;
                                    revealCount = 0;
                                    tick = 0;
                                }
                            }
                        }
                    }
                    if (revealLine - scrollOffset == linesPerPage &&
                            tick == 10) {
                        scrollBy(linesPerPage);
                        if (scrollOffset >= lineCount) {
                            finished = true;
                        }
                    } else if (revealLine == lineCount && tick == 10) {
                        finished = true;
                    }
                }
                break;
        }
    }
}
