package Game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 文本渲染器。
 *
 * 核心功能：
 *   1. 字体槽管理（加载、释放、行高与上下延伸）
 *   2. 字符与字符串的像素宽度测量
 *   3. 多行文本的自动换行绘制
 *   4. 数字的格式化绘制
 *   5. 按键标志与滚动方向标志的维护
 *
 * 坐标偏移：
 *   - 所有绘制操作都在原始坐标上加上 offsetX/offsetY
 */
public final class TextRenderer implements FontTable {

	/** 内容区域尺寸 */
	public static int contentWidth, contentHeight;
	/** 可视区域尺寸 */
	public static int viewWidth, viewHeight;
	/** 绘制偏移。所有文本绘制操作都在原始坐标上加上此偏移。 */
	public static int offsetX, offsetY;
	/** 可滚动方向标志：1 上，4 下，8 左，2 右 */
	public static int scrollFlags;
	/** 按键位掩码 */
	public static int keyFlags;
	/** 是否有按键按下过 */
	public static boolean keyHeld;
	/** 最后按下的键码 */
	public static int lastKeyCode;
	public static int frameCount;
	public static int language;

	/** 数字转换缓冲区 */
	public static char[] charBuffer;
	/** 特殊符号图像 */
	public static ImageBank symbolImage;
	/** 自定义字体数组 */
	public static Font[] customFonts;
	/** 字体颜色表（RGB） */
	public static int[] colorTable;
	/** 字体上下延伸表（每槽两项：上延伸、下延伸） */
	public static int[] sizeTable;
	/** 字体资源编号表 */
	public static int[] fontIds;
	/** 字体行高表 */
	public static int[] fontHeight;
	/** 字符宽度表（字符 32..255） */
	public static byte[][] charWidth;

	/**
	 * 按对齐标志在可视区域内绘制图像
	 *
	 * @param g 绘图对象
	 * @param img 图像
	 * @param pos 对齐标志
	 */
	public static void drawAligned(Graphics g, ImageBank img, int pos) {
		int w = img.images[0].getWidth();
		int h = img.images[0].getHeight();
		int x = 0, y = 0;
		// Bits 1 and 4 both set means vertical centre; only 1 is the top edge, only 4 the bottom
		// edge. With neither set, y stays 0.
		if ((pos & 0x05) == 0x05) {
			y = viewHeight - h >> 1;
		} else if ((pos & 0x01) != 0) {
			y = 0;
		} else if ((pos & 0x04) != 0) {
			y = viewHeight - h;
		}
		// Bits 8 and 2 both set means horizontal centre, 8 alone is the left edge and 2 alone the
		// right edge. Example: viewWidth 240, w 100 gives x = 70.
		if ((pos & 0x0A) == 0x0A) {
			x = viewWidth - w >> 1;
		} else if ((pos & 0x08) != 0) {
			x = 0;
		} else if ((pos & 0x02) != 0) {
			x = viewWidth - w;
		}
		x += offsetX;
		y += offsetY;
		// Anchor 20 is TOP|LEFT, so x and y name the image's top-left corner.
		g.drawImage(img.images[0], x, y, 20);
	}

	/**
	 * 重设按键
	 */
	public static void reset() {
		keyFlags = 0;
		lastKeyCode = 0;
		keyHeld = false;
	}

	/**
	 * 设定按键标志。
	 * 根据 GameApp.flags 选择不同的键位映射。
	 *
	 * @param code 按下的键
	 * @param arrowCode 另一种映射下记录的键码
	 * @param down 是否按下
	 */
	public static void setKeyFlag(int code, int arrowCode, boolean down) {
		int oldFlags = keyFlags;
		int flag = 0;
		int keyCode = code;

		// When this GameApp.flags bit is set, only the direction and soft keys map, and arrowCode
		// is what gets stored in lastKeyCode.
		if ((GameApp.flags & 0x40000000) != 0) {
			keyCode = arrowCode;
			switch (code) {
			case 1: flag = 2; break;
			case 2: flag = 8; break;
			case 5: flag = 16; break;
			case 6: flag = 4; break;
			case 8: flag = 1; break;
			case 35: flag = 64; break;
			case 42: flag = 32; break;
			}
		} else {
			switch (code) {
			case 1: flag = 2; break;
			case 2: flag = 8; break;
			case 5: flag = 16; break;
			case 6: flag = 4; break;
			case 8: case 53: flag = 1; break;
			case 35: flag = 64; break;
			case 42: flag = 32; break;
			case 48: flag = 128; break;
			// Diagonal keys set two direction bits at once, for example 10 = 8|2.
			case 49: flag = 10; break;
			case 51: flag = 18; break;
			case 55: flag = 12; break;
			case 57: flag = 20; break;
			}
		}

		if (down) {
			keyHeld = true;
			lastKeyCode = keyCode;
			keyFlags = oldFlags | flag;
		} else {
			// On release only this key's bits are cleared. If two keys share a bit, releasing
			// either one clears it.
			keyFlags = oldFlags & (flag ^ 0xFFFFFFFF);
		}
	}

	/**
	 * 返回 [min, max] 内的随机整数
	 */
	public static int randomInRange(int min, int max) {
		// The span is max - min + 1, so max must be at least min or the modulo throws or goes
		// negative. Math.abs(Integer.MIN_VALUE) stays negative, so on that one draw the result
		// falls below min.
		return min + Math.abs(GameUtil.random.nextInt()) % (max - min + 1);
	}

	/**
	 * 把值限制在 [min, max] 内
	 */
	public static int clamp(int v, int min, int max) {
		if (v < min) return min;
		if (v > max) return max;
		return v;
	}

	/**
	 * 根据内容尺寸、可视尺寸和偏移更新可滚动方向标志。
	 */
	public static void updateScrollFlags() {
		// Only the four low direction bits are rebuilt here; higher bits of scrollFlags are kept.
		scrollFlags &= 0xFFFFFFF0;
		if (viewWidth < contentWidth) {
			if (offsetX > 0) scrollFlags |= 8;
			// The right bit is set while unseen content remains past the right edge. Example:
			// contentWidth 300, viewWidth 240, offsetX 40 leaves 20 px, so the bit is set.
			if (contentWidth - viewWidth - offsetX > 0) scrollFlags |= 2;
		}
		if (viewHeight < contentHeight) {
			if (offsetY > 0) scrollFlags |= 1;
			if (contentHeight - viewHeight - offsetY > 0) scrollFlags |= 4;
		}
	}

	/**
	 * 分配字体槽表并加载特殊符号图像
	 *
	 * @param fontCount 字体槽数量
	 */
	public static void initFonts(int fontCount) {
		charBuffer = new char[10];
		customFonts = new Font[fontCount];
		colorTable = new int[fontCount];
		sizeTable = new int[fontCount * 2];
		fontIds = new int[fontCount];
		// 224 entries per slot cover the characters 32..255, indexed as c - 32.
		charWidth = new byte[fontCount][224];
		fontHeight = new int[fontCount];
		symbolImage = GameUtil.loadImages(73, 0);
	}

	/**
	 * 释放图像、字体和所有字体槽表。
	 */
	public static void release() {
		GameUtil.releaseImages(symbolImage);
		symbolImage = null;
		disposeFonts(-1);
		customFonts = null;
		colorTable = null;
		sizeTable = null;
		fontIds = null;
		charWidth = null;
		fontHeight = null;
		charBuffer = null;
	}

	/**
	 * 加载一个字体到指定的槽位，并记录其行高和字符宽度。
	 *
	 * @param slot 字体槽位
	 * @param resourceId 字体资源编号，小于 0 时不加载
	 * @param ascent 上延伸
	 * @param descent 下延伸
	 */
	public static void loadFont(int slot, int resourceId, int ascent, int descent) {
		if (resourceId < 0) return;
		// Stored where getAscent and getDescent read them.
		sizeTable[slot * 2 + 0] = ascent;
		sizeTable[slot * 2 + 1] = descent;
		fontIds[slot] = resourceId;
		GameUtil.loadFont(resourceId);
		customFonts[slot] = null;
		DrawUtil.selectFont(fontIds[slot]);
		// The height is measured after selectFont, so it belongs to this slot's font.
		fontHeight[slot] = DrawUtil.getFontHeight(GameUtil.graphics);
		for (int c = 32; c <= 255; c++) {
			charWidth[slot][c - 32] = (byte) DrawUtil.getStringWidth(GameUtil.graphics, "" + (char) c);
		}
	}

	/**
	 * 释放指定槽位的字体，-1 表示全部槽位。
	 */
	private static void disposeFonts(int slot) {
		// customFonts must already be allocated, so release() must come after initFonts.
		for (int i = 0; i < customFonts.length; i++) {
			if (slot == -1 || slot == i) {
				if (customFonts[i] != null) {
					customFonts[i] = null;
				}
				GameUtil.unloadFont(fontIds[i]);
			}
		}
	}

	/**
	 * 获取字体行高。
	 *
	 * @param slot 字体槽位
	 */
	public static int getFontHeight(int slot) {
		return fontHeight[slot];
	}

	/**
	 * 获取字体的上延伸。
	 *
	 * @param slot 字体槽位
	 */
	public static int getAscent(int slot) {
		if (customFonts[slot] != null) {
			return customFonts[slot].getBaselinePosition();
		}
		return sizeTable[slot * 2 + 0];
	}

	/**
	 * 获取字体的下延伸。
	 *
	 * @param slot 字体槽位
	 */
	public static int getDescent(int slot) {
		if (customFonts[slot] != null) {
			// The descent is derived from the font on GameUtil.graphics, not on customFonts[slot].
			// Both must match for the value to be right.
			return DrawUtil.getFontHeight(GameUtil.graphics) - customFonts[slot].getBaselinePosition();
		}
		return sizeTable[slot * 2 + 1];
	}

	/**
	 * 获取指定字符串的像素宽度
	 */
	public static int measureText(int slot, String text, int start, int len) {
		if (customFonts[slot] != null) {
			return DrawUtil.getStringWidth(GameUtil.graphics, text.substring(start, start + len));
		}
		int pixelWidth = 0;
		for (int i = start; i < start + len; i++) {
			pixelWidth += measureChar(slot, text.charAt(i));
		}
		return pixelWidth;
	}

	/**
	 * 测量单个字符的像素宽度
	 */
	public static int measureChar(int slot, char c) {
		// These four symbols are drawn from an image, so they have fixed widths whatever the font.
		if (c == '\u00b0' || c == '\u00b2') return 14;
		if (c == '\u00b3' || c == '\u00b1') return 8;
		if (customFonts[slot] != null) {
			return DrawUtil.getStringWidth(GameUtil.graphics, "" + c);
		}
		if (c >= 32 && c <= 255) {
			// The mask reads a stored width above 127 as unsigned.
			return charWidth[slot][c - 32] & 0xFF;
		}
		// Non-ASCII char not in charWidth table — use DrawUtil for measurement
		DrawUtil.selectFont(fontIds[slot]);
		return DrawUtil.getStringWidth(GameUtil.graphics, "" + c);
	}

	/**
	 * 在屏幕上绘制一个字符串
	 *
	 * @param slot 字体槽位
	 * @return 字符串末尾的 X 坐标
	 */
	public static int drawText(Graphics g, String text, int offX, int offY, int slot) {
		int px = offX + offsetX;
		int py = offY + offsetY;

		if (customFonts[slot] != null) {
			GameUtil.graphics = g;
			DrawUtil.setSystemFont(g, customFonts[slot]);
			DrawUtil.setColorRgb(g, (colorTable[slot] >> 16) & 0xFF,
					(colorTable[slot] >> 8) & 0xFF, colorTable[slot] & 0xFF);
			DrawUtil.drawString(g, text, px, py, 20);
			px += DrawUtil.getStringWidth(GameUtil.graphics, text);
		} else {
			DrawUtil.selectFont(fontIds[slot]);
			DrawUtil.drawString(g, text, px, py, 20);
			px += measureText(slot, text, 0, text.length());
		}
		// Returns the end X in caller coordinates, with offsetX removed again.
		return px - offsetX;
	}

	/**
	 * 在屏幕上绘制一个字符，特殊符号从图像中截取绘制。
	 *
	 * @param slot 字体槽位
	 * @param alignX 居中用的格子宽度，-1 表示不居中
	 * @return 字符末尾的 X 坐标
	 */
	public static int drawChar(Graphics g, char c, int offX, int offY, int slot, int alignX) {
		int charW;
		if (c == '\u00b0' || c == '\u00b2') charW = 14;
		else if (c == '\u00b3' || c == '\u00b1') charW = 8;
		else charW = measureChar(slot, c);

		int px = offX;
		// Centres the glyph in an alignX-wide cell. Example: cell 20, width 8 gives px + 6.
		if (alignX != -1) px += alignX - charW >> 1;

		if (c != '\u00b6' && g != null) {
			if (c == '\u00b0' || c == '\u00b2') {
				// The image is indexed in 16 px cells from U+00B0: 00B0 is cell 0, 00B1 cell 1,
				// 00B2 cell 2, 00B3 cell 3. Ordinary characters are measured but not drawn here.
				DrawUtil.drawClippedRegion(g, symbolImage.images[0],
						(c - '\u00b0') * 16, 0, 16, 16, 0,
						offsetX + px, offsetY + offY, 20);
			} else if (c == '\u00b3' || c == '\u00b1') {
				DrawUtil.drawClippedRegion(g, symbolImage.images[0],
						(c - '\u00b0') * 16, 0, 16, 16, 0,
						offsetX + px, offsetY + offY, 20);
			}
		}
		return px + charW;
	}

	/**
	 * 按分隔符拆分字符串。
	 */
	private static String[] splitString(String str, String separator) {
		int count = 0;
		int start = 0;
		do {
			// Searching from start + 1 means a separator at index 0 is not counted. For "a¶b"
			// count ends at 2.
			start = str.indexOf(separator, start + 1);
			count++;
		} while (start != -1);

		String[] result = new String[count];
		start = 0;
		for (int i = 0; i < count; i++) {
			int pos = str.indexOf(separator, start);
			if (pos == -1) {
				result[i] = str.substring(start);
			} else {
				try {
					result[i] = str.substring(start, pos);
					start = pos + 1;
				} catch (Exception e) {
					return null;
				}
			}
		}
		return result;
	}

	/**
	 * 获取指定索引的文本，并按 '\u00b6' 拆分为段落。
	 *
	 * @param idx 文本索引
	 */
	public static String[] getTextLines(int idx) {
		String raw;
		if (idx == 18) {
			// Text 18 gets the JAD property appended, and a null property adds "null".
			raw = GameUtil.getString(idx) + GameApp.midlet.getAppProperty("IP4U-GMG");
		} else {
			raw = GameUtil.getString(idx);
		}
		String[] lines = splitString(raw, "\u00b6");
		return lines;
	}

	/**
	 * 获取指定段落的像素宽度
	 *
	 * @param texts 文本数据
	 * @param slot 字体槽位
	 * @param line 段落索引
	 * @return 像素宽度，段落不存在时为 0
	 */
	public static int measureLine(String[] texts, int slot, int line) {
		if (texts == null || line >= texts.length) return 0;
		return measureText(slot, texts[line], 0, texts[line].length());
	}

	/**
	 * 绘制多段文本，宽度非 0 时自动换行。
	 *
	 * @param align 低 8 位为对齐方式（11 水平居中，15 水平垂直居中），8..15 位为行距，
	 *              16..23 位为 0 时返回 Y 坐标，否则返回最后一行末尾的 X 坐标
	 * @param pack 段落数 << 24 | 最多行数 << 16 | 最大宽度
	 * @param skip 跳过不绘制的行数
	 * @param slot 字体槽位
	 * @return 绘制时返回 Y 或 X 坐标（见 align），g 为 null 时返回行数
	 */
	public static int drawWrappedText(Graphics g, String[] texts, int start, int x, int y, int align, int pack, int skip, int slot) {
		// Paragraph count, max lines and max width are unpacked from pack. Example: 0x02050064
		// gives 2 paragraphs, 5 lines and width 100.
		int paragraphCount = pack >> 24;
		int maxLines = pack >> 16 & 0xFF;
		int maxWidth = pack & 0xFFFF;
		if (texts == null) return 0;

		int lineHeight = getFontHeight(slot);

		int endLine;
		if (paragraphCount > 0 && start + paragraphCount < texts.length) {
			endLine = start + paragraphCount - 1;
		} else {
			endLine = texts.length - 1;
		}

		// The spacing is read as a signed byte, so 8..15 bits of 0xFF mean -1.
		byte lineSpacing = (byte) (align >> 8 & 0xFF);
		int lineLen = texts[start].length();
		int lineCount = 0;
		int endX;

		if (maxWidth != 0) {
			// 多行模式：按最大宽度自动换行
			while (true) {
				int segStart = 0;
				endX = x;
				if (lineLen == 0) {
					// 空段落占一行
					if (g != null && lineCount >= skip) {
						// An empty paragraph still advances y one line, and counts toward
						// maxLines, once it is past skip.
						y += lineHeight + lineSpacing;
						if (maxLines != 0 && --maxLines <= 0) {
							return (align >> 16 & 0xFF) == 0 ? y : endX;
						}
					}
					lineCount++;
				}

				while (segStart < lineLen) {
					// 测量打断点
					int lineY = y;
					int width = 0;
					int breakWidth = 0;
					endX = 0;
					int lastSpace = segStart;
					int i;
					for (i = segStart; i < lineLen; i++) {
						char c = texts[start].charAt(i);
						if (c == '\u00b6') {
							breakWidth = width;
							lastSpace = i - 1;
							break;
						}
						if (c == ' ') {
							// 空格处打断
							breakWidth = width;
							lastSpace = i - 1;
						}
						if (customFonts[slot] != null) {
							width += DrawUtil.getStringWidth(GameUtil.graphics, "" + c);
						} else {
							width += measureChar(slot, c);
						}
						// The character that reaches maxWidth is already added, so width may
						// exceed the limit by one glyph.
						if (width >= maxWidth) break;
					}

					if (i >= lineLen) {
						lastSpace = lineLen - 1;
						breakWidth = width;
					} else if (lastSpace == segStart) {
						lastSpace = i;
						breakWidth = width;
					}

					if (g != null && lineCount >= skip) {
						int lineLength = lastSpace - segStart + 1;
						int lineX = x;
						switch (align & 0xFF) {
						case 11: // center
							lineX = x - (breakWidth >> 1);
							break;
						case 15: // both center
							lineX = x - (breakWidth >> 1);
							lineY = y - (lineHeight + lineSpacing >> 1);
							break;
						}
						endX = drawTruncatedText(g, texts[start], segStart, lineLength, lineX, lineY, slot);
						y += lineHeight + lineSpacing;
						if (maxLines != 0 && --maxLines <= 0) {
							return (align >> 16 & 0xFF) == 0 ? y : endX;
						}
					}
					// Plus 2 steps over the last drawn character and the space or ¶ after it; a
					// word broken at i has no such character, so it goes on at i + 1.
					segStart = lastSpace + (lastSpace == i ? 1 : 2);
					lineCount++;
				}

				// 下一段落
				if (++start > endLine) break;
				lineLen = texts[start].length();
			}
		} else {
			// 单行模式
			endX = x;
			int textW = measureText(slot, texts[start], 0, texts[start].length());
			switch (align & 0xFF) {
			case 11:
				x -= textW >> 1;
				break;
			case 15:
				x -= textW >> 1;
				y -= lineHeight >> 1;
				break;
			}
			if (g != null) {
				endX = drawTruncatedText(g, texts[start], 0, lineLen, x, y, slot);
			}
			y += lineHeight + lineSpacing;
		}
		if (g != null) {
			return (align >> 16 & 0xFF) == 0 ? y : endX;
		}
		return lineCount;
	}

	/**
	 * 绘制字符串的一段子串
	 *
	 * @return 子串末尾的 X 坐标
	 */
	public static int drawTruncatedText(Graphics g, String text, int start, int len, int x, int y, int slot) {
		String substr;
		if (start >= text.length()) return x;
		// Clips len so the substring never runs past the end of the text.
		if (start + len >= text.length()) {
			len = text.length() - start;
		}
		x += offsetX;
		y += offsetY;
		int drawX = x;

		if (customFonts[slot] != null) {
			substr = text.substring(start, start + len);
		} else {
			DrawUtil.selectFont(fontIds[slot]);
			substr = text.substring(start, start + len);
			x += measureText(slot, substr, 0, substr.length());
		}

		if (customFonts[slot] != null) {
			GameUtil.graphics = g;
			DrawUtil.setSystemFont(g, customFonts[slot]);
			DrawUtil.setColorRgb(g, (colorTable[slot] >> 16) & 0xFF,
					(colorTable[slot] >> 8) & 0xFF, colorTable[slot] & 0xFF);
		}
		DrawUtil.drawString(g, substr, drawX, y, 20);
		return x - offsetX;
	}

	/**
	 * 把字符串中所有出现的子串替换为另一字符串
	 *
	 * @param src 原字符串
	 * @param find 要替换的子串
	 * @param replace 替换值
	 * @return 替换后的字符串
	 */
	public static String replaceAll(String src, String find, String replace) {
		StringBuffer sb = new StringBuffer(256);
		int strLen = src.length();
		int findLen = find.length();
		int pos = 0;
		int index = 0;

		while ((index = src.indexOf(find, pos)) != -1) {
			int gap = index - pos;
			for (int i = 0; i < gap; i++) {
				sb.append(src.charAt(pos + i));
			}
			sb.append(replace);
			// pos moves to just after the match. An empty find would loop forever here.
			pos += findLen + gap;
		}

		for (int i = 0; i < strLen - pos; i++) {
			sb.append(src.charAt(pos + i));
		}
		return sb.toString();
	}

	/**
	 * 从 startPos 起测量一行在 maxWidth 内能容纳的文字。
	 * '\u00a7' 和 '~' 不计宽度，'@' 与其后一个字符不计宽度。
	 *
	 * @return 无法在空格处打断时最高位为 1 | 行宽 << 16 | 字符数
	 */
	public static int measureWrapped(String[] texts, int textSlot,
			int fontSlot, int startPos, int maxWidth) {
		if (texts == null) return 0;
		int textLen = texts[textSlot].length();
		// An empty text, or a start outside it, yields 0.
		if (startPos < 0 || startPos >= textLen || textLen == 0) return 0;

		int lastSpace = startPos;
		int width = 0;
		int measuredWidth = 0;
		boolean forcedBreak = false;

		int i;
		for (i = startPos; i < textLen; i++) {
			char c = texts[textSlot].charAt(i);
			if (c == '\u00a7' || c == '~') continue;
			int charW;
			if (c == '@') {
				// '@' consumes the next character too, and both add zero width.
				i++;
				charW = 0;
			} else {
				if (c == '\u00b6') {
					lastSpace = i - 1;
					break;
				}
				if (c == ' ') {
					// 行首空格不计
					if (width == 0) continue;
					measuredWidth = width;
					lastSpace = i - 1;
				}
				if (customFonts[fontSlot] != null) {
					charW = DrawUtil.getStringWidth(GameUtil.graphics, "" + c);
				} else {
					charW = measureChar(fontSlot, c);
				}
			}
			if (width + charW > maxWidth) break;
			width += charW;
		}

		if (i >= textLen) {
			lastSpace = textLen - 1;
			measuredWidth = width;
		} else if (lastSpace == startPos) {
			lastSpace = i - 1;
			measuredWidth = width;
			forcedBreak = true;
		}

		// Example: a forced break, width 50 and 7 characters pack to 0x80320007.
		return (forcedBreak ? 0x80000000 : 0x00000000) | measuredWidth << 16 | lastSpace - startPos + 1;
	}

	/**
	 * 绘制一个整数。
	 *
	 * @param minDigits 最少位数，不足时补 0
	 * @param align 居中用的格子宽度；-1 表示不居中，-2 表示只写入 charBuffer 并返回字符数
	 * @param slot 字体槽位
	 * @param startPos charBuffer 中的起始位置
	 * @return 数字末尾的 X 坐标
	 */
	public static int drawNumber(Graphics g, int value, int offX, int offY, int minDigits, int align, int slot, int startPos) {
		int sign = 0;
		if (value < 0) {
			sign = 1;
			value = -value;
		}
		int len = startPos;
		if (value == 0) {
			// charBuffer holds the digits in reverse order, and the sign is written last so it reads
			// first after reversing.
			charBuffer[len++] = '0';
		} else {
			while (value > 0) {
				charBuffer[len++] = (char) (48 + value % 10);
				value /= 10;
			}
		}
		if (minDigits > 0) {
			// The padding zeros go before the '-' in the buffer, so once reversed they follow the
			// sign. charBuffer holds 10 chars, so len must stay at or below 10 while digits are
			// written.
			int padding = minDigits - len;
			for (int i = 0; i < padding && len < charBuffer.length - sign; i++) {
				charBuffer[len++] = '0';
			}
		}
		if (sign != 0) charBuffer[len++] = '-';
		// Returns the character count and leaves the digits reversed in charBuffer.
		if (align == -2) return len;

		StringBuffer sb = new StringBuffer(10);
		for (int i = len; --i >= 0; ) {
			sb.append(String.valueOf(charBuffer[i]));
		}

		String text = sb.toString();
		int textWidth = measureText(slot, text, 0, text.length());
		int alignedX = offX;
		if (align != -1) {
			alignedX += align - textWidth >> 1;
		}
		if (g != null) {
			drawText(g, text, alignedX, offY, slot);
		}
		return alignedX + textWidth;
	}

}
