/*
 * Describes an image strip cut into frames by their x offsets. Its width and height methods
 * measure each frame, and draw shows one frame by clipping to it and shifting the whole image left
 * by that frame's offset.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Frames stand side by side in one row of the image; readSprite fills the fields
public final class Sprite {
	public short frameCount;
	public int[] frameOffsets;
	public Image image;

	public final int frameWidth(int frame) {
		// A frame runs to the next frame's offset, and the last frame runs to the image's edge:
		// with offsets {0, 16} on a 40-pixel image, frame 0 is 16 wide and frame 1 is 24.
		int end = frame + 1 < this.frameCount ? this.frameOffsets[frame + 1] : this.image.getWidth();
		return end - this.frameOffsets[frame];
	}

	public final int frameHeight(int frame) {
		return this.image.getHeight();
	}

	public final void draw(Graphics graphics, int x, int y, int frame) {
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		// clipRect intersects with the current clip, so a frame never draws outside the caller's
		// clip, which is restored afterwards.
		graphics.clipRect(x, y, this.frameWidth(frame), this.frameHeight(frame));
		graphics.drawImage(this.image, x - this.frameOffsets[frame], y, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
