/*
 * Static drawing and number helpers for a MIDP Graphics context: outlined text, bitmap digit
 * strings, translucent fills, nine-cell bordered boxes and a progress bar, plus random numbers,
 * int/byte conversion, box overlap and binary search. Image-based helpers take an id into
 * ImageBank.images and pick one cell of a strip by setting a clip and shifting the image so that
 * cell lies under it. drawNumberImages and fillAlphaRect leave the clip narrowed, while
 * drawTiledBorder and drawProgressBar reset it to a fixed full rectangle.
 */
import javax.microedition.lcdui.Graphics;

public final class DrawUtil {

	/**
	 * Returns 0 to |num|-1 from the shared GameCanvas.random; num 0 returns early because % 0
	 * would throw ArithmeticException.
	 */
	public static int random(int num) {
		if (num == 0) {
			return 0;
		}
		return Math.abs(GameCanvas.random.nextInt() % num);
	}

	
	/** 
	 * 把一个4B的int转化成一个byte类型的数组
	 */
	public static byte[] intToBytes(int x) {
		// Big-endian: subtraction binds tighter than the shift, so the shift is 24 - i*8 and
		// 0x01020304 gives {1, 2, 3, 4}.
		byte[] arr = new byte[4];
		for (int i = 0; i < 4; i++)
			arr[i] = (byte) (x >> 24 - i * 8);
		return arr;
	}


	/** 
	 * 将一个byte数组转换成int类型的值
	 */
	public static int bytesToInt(byte[] arr) {
		// Reads the first four bytes big-endian, the inverse of intToBytes; the 0xff mask stops a
		// byte such as -1 from sign-extending into the upper bits.
		int ans = 0;
		int mask = 0xff;
		for (int i = 0; i < 4; i++) {
			ans <<= 8;
			ans |= (arr[i] & mask);
		}
		return ans;
	}

	/** 
	 * 碰撞的判断方法
	 * 0 不在范围内
	 * 1 在范围内
	 */
	public static byte collides(int[] a, int[] b) {
		if (a == null || b == null) {
			return 0;
		}
		// Each array is x, y, width, height. Doubling the offset compares centres without
		// division: a = {0,0,10,10} and b = {5,5,10,10} give |-10| < 20 on both axes, so 1. Boxes
		// that only touch, such as b = {10,0,10,10}, give 20 < 20 and count as no overlap.
		if (Math.abs((a[0] - b[0]) * 2 + a[2] - b[2]) < a[2] + b[2]
				&& Math.abs((a[1] - b[1]) * 2 + a[3] - b[3]) < a[3] + b[3]) {
			return 1;
		} else {
			return 0;
		}
	}

	/** 
	 * 输出指定颜色的字符
	 * 输出5个坐标位置不一样的字符
	 * 可以有字符阴影的效果
	 */
	public static void drawOutlinedString(Graphics g, String s, int x, int y,
	        int a, int textColor, int outlineColor) {
	    // The four outline copies go first so that the text drawn last in textColor sits on top of
	    // them.
	    g.setColor(outlineColor);
	    g.drawString(s, x - 1, y, a);
	    g.drawString(s, x + 1, y, a);
	    g.drawString(s, x, y - 1, a);
	    g.drawString(s, x, y + 1, a);
	    g.setColor(textColor);
	    g.drawString(s, x, y, a);
	}

	
	public static void drawVerticalLines(Graphics g, int x0, int y0, int x1,
	        int y1, int length, int FillColor, int frameColor) {
	    g.setColor(FillColor);
	    // Fills a fan from (x0, y0) to column x1 between y1+1 and y1+length-2, then outlines it in
	    // frameColor.
	    for (int i = 1; i < length - 1; i++) {
	        g.drawLine(x0, y0, x1, y1 + i);
	    }
	    g.setColor(frameColor);
	    g.drawLine(x0, y0, x1, y1);
	    g.drawLine(x0, y0, x1, y1 + length);
	    g.drawLine(x1, y1, x1, y1 + length);
	}

	
	// 数组array 二分查找值key
	public static int binarySearch(int[] array, int key) {
		//array 数组
		//mid 数组长度中点
		//top 顶角 0点
		//bottom 底角 数组 最后一项
		int mid = array.length >> 1;
		int top = 0;
		int bottom = array.length - 1;
		// Expects a non-empty array sorted ascending; returns the index of key, or -1 once the
		// range top..bottom becomes empty.
		for (; array[mid] != key;) {
			// 如果 array[mid] 取到的值大于key值
			if (array[mid] > key) {
				bottom = mid - 1;
				mid = ((top + mid) >> 1);
			} else {
				top = mid + 1;
				mid = ((top + bottom) >> 1);
			}
			if (top > bottom) {
				return -1;
			}
		}
		return mid;
	}

	
	public static void drawNumber(Graphics g,int imgId, int number, int x,
			int y, int animStep) {
		// 各位数字的纵向偏移
		int verticalOffset[] = { 0, -4, -10, -24, -28, -32, -34, -35, -32, -28,
				-18, -8 };

		// Digit i uses offset entry animStep - i, so each digit runs through verticalOffset
		// one step behind the digit on its left. Once animStep reaches digitCount plus the table
		// length, every digit is at rest and the number is drawn in one call. With animStep
		// 3 and number 456, the offsets are -24, -10 and -4.
		int digitX = x;
		int i = 0;
		// 数字的位数
		int digitCount = (number + "").length();

		// The image is a strip of ten equal cells, one per digit, so a strip 80 wide gives cells 8
		// wide.
		int letterWidth = ImageBank.images[imgId].getWidth() / 10;
		// 偏移全部结束后直接绘制整个数字
		if (animStep >= digitCount + verticalOffset.length) {
			drawNumberImages(g, imgId, number, x, y, letterWidth,0,-1, Graphics.LEFT | Graphics.TOP);
		}else{
			// 逐位绘制，最多 animStep 位
			for (i = 0; i < (animStep < digitCount ? animStep : digitCount); i++) {
				// 'number'数字转化成字符类型
				char[] text = (number + "").toCharArray();
				int current = Integer.parseInt(text[i] + "");
				drawNumberImages(g, imgId, current, digitX, y
						+ verticalOffset[(animStep - i < verticalOffset.length ? (animStep - i)
								: 0)], letterWidth,0,-1, Graphics.LEFT | Graphics.TOP);

				digitX += letterWidth;
			}
		}
	}
	
	/*
	 * @param digitWidth 单个数字的宽度
	 * @param overlay 数字之间的间距
	 * @param padDigits 大于1时按此固定位数绘制, 否则按数字实际位数绘制
	 * */
	public static void drawNumberImages(Graphics g,int imgId, int number, int xAxis, int yAxis , int digitWidth ,int overlay, int padDigits, int anchor) {
		int totalWidth = 0;
		int height = ImageBank.images[imgId].getHeight();
		//如果指定的位数 大于1
		if(padDigits > 1){
			// Padded width is all cells plus overlay between them: padDigits 3, digitWidth 8 and
			// overlay 2 give 28. Unpadded, it counts the digits, so 456 with digitWidth 8 and
			// overlay 0 gives 24.
			totalWidth = padDigits * (digitWidth + overlay) - overlay;
		}else{
			if (number != 0) {
				totalWidth = 0;
				for(int tmp = number;tmp >0;tmp/=10){
					totalWidth = totalWidth + (digitWidth + overlay);
				}
				totalWidth = totalWidth  - overlay;
			} else {
				totalWidth = digitWidth;
			}
		}
		// The anchor moves xAxis and yAxis to the top-left corner: RIGHT and BOTTOM shift by the
		// full size, HCENTER and VCENTER by half of it.
		if ((anchor & Graphics.RIGHT) == Graphics.RIGHT){
			xAxis = xAxis - totalWidth;
		}else{
			if ((anchor & Graphics.HCENTER) == Graphics.HCENTER){
				xAxis =xAxis - (totalWidth >> 1);
			}
		}

		if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM){
			yAxis = yAxis - height ;
		}else{
			if ((anchor & Graphics.VCENTER) == Graphics.VCENTER){
				yAxis = yAxis - (height / 2 ) ;
			}
		}

		// The digit loops below draw nothing for 0, so an unpadded 0 draws the first cell, the 0
		// glyph, directly.
		if(padDigits < 2 && number == 0){
			g.setClip(xAxis, yAxis, digitWidth, height);
			g.drawImage(ImageBank.images[imgId], xAxis, yAxis, Graphics.LEFT | Graphics.TOP);
			return;
		}
		
		int digitX = xAxis + totalWidth - digitWidth;
		if(padDigits > 1){
			while(padDigits > 0){
				g.setClip(digitX, yAxis, digitWidth, height);
				// The clip shows one cell, and the strip is shifted left by digit * digitWidth.
				// With digitWidth 8, the digit 3 is drawn from current - 24. Digits go right to
				// left, and padDigits pads with leading zeros, so 7 with padDigits 3 shows 007.
				g.drawImage(ImageBank.images[imgId], (digitX - (number % 10) * (digitWidth)), yAxis, Graphics.LEFT | Graphics.TOP);
				digitX = digitX - ((digitWidth) + overlay);
				number = number / 10;
				padDigits --;
			}
		}else{
			while(number > 0){
				g.setClip(digitX, yAxis, digitWidth, height);
				g.drawImage(ImageBank.images[imgId], (digitX - (number % 10) * (digitWidth)), yAxis, Graphics.LEFT | Graphics.TOP);
				digitX = digitX - ((digitWidth) + overlay);
				number = number / 10;
			}
		}
	}
	
	// 透明的填充
	public static void fillAlphaRect(Graphics g, int x, int y, int width,
			int height, int RGB, int alpha) {
		g.setClip(x, y, width, height);
		int[] pixels = new int[width * height];
		// Alpha 1 to 7 gives an alpha byte of 36 * (8 - alpha), so 1 gives 252 and 7 gives 36.
		// Alpha 0 fills opaque, a negative alpha uses 36 * -alpha so -1 gives 36, and 8 or more
		// draws nothing. RGB is ORed in, so its top byte must be zero.
		if (alpha > 0 && alpha < 8) {
			for (int i = pixels.length - 1; i >= 0; i--) {
				// 0x24 ,十进制的值是为36
				pixels[i] = ((0x24 * (8 - alpha)) << 24) | RGB;
			}
			// 透明的设置
			g.drawRGB(pixels, 0, width, x, y, width, height, true);
		} else if (alpha == 0) {
			g.setColor(RGB);
			g.fillRect(x, y, width, height);
		} else {
			if (alpha < 0) {
				for (int i = pixels.length - 1; i >= 0; i--) {
					pixels[i] = ((0x24 * -alpha) << 24) | RGB;
				}
				g.drawRGB(pixels, 0, width, x, y, width, height, true);
			}
		}
	}

	
	public static void drawTiledBorder(Graphics g, int imgId, int x, int y,
			int width, int height) {

		// The image is a 3x3 grid: the centre cell tiles the inside, edge cells line the sides and
		// corner cells fill the corners. With a 24x24 image and width 40, cells are 8 wide and the
		// inner columns sit at 8, 16 and 24.
		int cellWidth = ImageBank.images[imgId].getWidth() / 3;
		int cellHeight = ImageBank.images[imgId].getHeight() / 3;
		int cx = 0;
		int cy = 0;

		for (cx = cellWidth; cx < width - cellWidth; cx += cellWidth) {
			for (cy = cellHeight; cy < height - cellHeight; cy += cellHeight) {
				g.setClip(x + cx, y + cy, cellWidth, cellHeight);
				g.drawImage(ImageBank.images[imgId], x + cx - cellWidth, y + cy
						- cellHeight, Graphics.LEFT | Graphics.TOP);
			}
		}
		for (cx = cellWidth; cx < width - cellWidth; cx += cellWidth) {
			g.setClip(x + cx, y, cellWidth, cellHeight);
			g.drawImage(ImageBank.images[imgId], x + cx - cellWidth, y,
					Graphics.LEFT | Graphics.TOP);
			g.setClip(x + cx, y + height - cellHeight, cellWidth, cellHeight);
			g.drawImage(ImageBank.images[imgId], x + cx - cellWidth, y + height,
					Graphics.BOTTOM | Graphics.LEFT);
		}
		for (cy = cellHeight; cy < height - cellHeight; cy += cellHeight) {
			g.setClip(x, y + cy, cellWidth, cellHeight);
			g.drawImage(ImageBank.images[imgId], x, y + cy - cellHeight,
					Graphics.LEFT | Graphics.TOP);
			g.setClip(x + width - cellWidth, y + cy, cellWidth, cellHeight);
			g.drawImage(ImageBank.images[imgId], x + width, y + cy - cellHeight,
					Graphics.RIGHT | Graphics.TOP);

		}
		// Corners are drawn last so they cover any inner or edge tile that ran past the last full
		// cell.
		g.setClip(x, y, cellWidth, cellHeight);
		g.drawImage(ImageBank.images[imgId], x, y, Graphics.LEFT
				| Graphics.TOP);
		g.setClip(x + width - cellWidth, y, cellWidth, cellHeight);
		g.drawImage(ImageBank.images[imgId], x + width, y, Graphics.RIGHT
				| Graphics.TOP);
		g.setClip(x, y + height - cellHeight, cellWidth, cellHeight);
		g.drawImage(ImageBank.images[imgId], x, y + height, Graphics.BOTTOM
				| Graphics.LEFT);
		g.setClip(x + width - cellWidth, y + height - cellHeight, cellWidth,
				cellHeight);
		g.drawImage(ImageBank.images[imgId], x + width, y + height,
				Graphics.BOTTOM | Graphics.RIGHT);

		g.setClip(0, 0, 240, 320);
	}

	// 绘制方法，在进行绘制之前，会判断max是否大于0.
	public static void drawProgressBar(Graphics g, int x, int y, int width,
	        int height, int borderColor, int bgColor, int foreColor, int value,
	        int max) {
	    g.setClip(0, 0, 240, 320);
	    // Returning on max <= 0 avoids dividing by zero below.
	    if (max <= 0) {
	        return;
	    }
	    g.setColor(bgColor);
	    g.fillRoundRect(x, y, width, height, 2, 2);
	    g.setColor(borderColor);
	    g.drawRoundRect(x, y, width - 1, height - 1, 2, 2);
	    g.setColor(foreColor);
	    // Fill width scales by value / max inside a 2-pixel inset: width 104, value 30 and max 60
	    // give 50.
	    g.fillRoundRect(x + 2, y + 2, (width - 4) * value / max, height - 4, 2, 2);
	}

}
