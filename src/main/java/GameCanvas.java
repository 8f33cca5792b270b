import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameCanvas extends FullCanvas {
	public TheMain midlet;
	public GolfGame engine = null;
	public String[] texts;

	public boolean soundEnabled;
	public boolean vibrationEnabled;
	public int difficulty;

	public int textIndex = 0;
	public int shadowColor = 0x99;
	public int messageOffset = 40;
	public Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
	public int textColor = 0xFFFFFF;

	public long frameDelay = 100;
	public String clubLabel = "";
	public String clubIron2 = "2I";
	public String clubIron3 = "3I";
	public String clubWood3 = "3W";
	public String clubIron4 = "4I";
	public String clubIron5 = "5I";
	public String clubWood5 = "5W";
	public String clubIron6 = "6I";
	public String clubIron7 = "7I";
	public String clubIron8 = "8I";
	public String clubIron9 = "9I";
	public String clubDriver = "DW";

	public Image[] bannerImages = null;
	public Image[] iconImages = null;

	public Sprite overlaySprite = null;
	public Sprite menuSprite = null;
	public Sprite facesSprite = null;
	public Sprite cupsSprite = null;
	public Sprite performSprite = null;
	public Sprite[] performSprites = null;

	// Fade-in/out message
	public String message = "";
	public boolean messageVisible = false;
	private boolean messageAlert = false;
	private boolean showFaces = false;
	public int messageTimer = 0;
	private long lastFrameTime = System.currentTimeMillis();
	public int messageCountdown = 0;

	// Bitmap font
	public Image fontImage = null;
	public byte[] charWidths = new byte[] {
		3, 4, 4, 4, 4, 4, 4, 4, 4, 1, 4, 4, 4, 5, 4, 4, 4, 4, 4, 4, 5, 4, 5, 5, 5, 5, 4, 3, 2, 3, 3, 3,
		3, 3, 3, 3, 3, 3, 1
	};

	public boolean introPlayed = false;

	private short viewWidth;
	private short viewHeight;
	private String[] listItems;
	private boolean[] listDivider;
	private boolean[] listHeader;
	private boolean columnsUnset;
	private short[] columnWidths;
	public boolean canScrollUp;
	public boolean canScrollDown;
	public boolean canScrollLeft;
	public boolean canScrollRight;
	private int columnCount;
	private int rowCount;
	private int rowsUsed;
	private int scrollX;
	private int scrollY;
	private int totalColumnWidth;
	private int totalRowHeight;
	private Image animationImage;
	private int animSpeedX;
	private int animSpeedY;
	private int animOffsetX;
	private int animOffsetY;
	private int animInterval;
	private int animCounter = 0;

	public int mapWidth = 24;
	public int mapHeight = 64;
	public byte[] mapTiles;
	public int viewportWidth;
	public int viewportHeight;
	public int halfViewportWidth;
	public int halfViewportHeight;
	public int tileScaleX;
	public int tileScaleY;
	public int cameraX;
	public int cameraY;
	public int viewOffsetX;
	public int viewOffsetY;
	public Sprite objectSprite = null;
	public int targetX = 0;
	public int targetY = 0;
	public int[] teePos = new int[2];
	public int teeTile;
	public int windArrow = 1;
	public int windAngle;
	public int windSpeed;
	public Sprite playerSprite = null;
	public Image tilesImage;
	public Image minimapImage = null;
	public int[][] trailPoints = new int[2][20];
	public boolean putting = false;
	private int playerFrame = 1;
	public int playerShiftX = 0;
	public boolean showSlopes;
	private int frameIndex = 3;
	public Vector markers = new Vector();
	public int loadedPlayer;
	public int parFrame;
	private static short[] sinTable;
	public int powerPhase;
	public boolean moving;
	public boolean bounced;
	private int launchAngle;
	private int velocityX;
	private int velocityY;
	private int launchPower;
	private int speedScale;
	public int maxPower;
	private int maxDistance;
	private int rotationStep;
	public int pullStrength;
	public int pullAngle;
	public boolean outOfBounds;
	public int posX;
	public int posY;
	public int ballHeight;
	public boolean landed;
	public boolean rolling;
	private int frameCounter;
	public int aimDeltaX;
	public int aimDeltaY;
	public long lastTickTime;
	public int pullProgress;
	public int lastLoft;
	private int climbSpeed;
	public int ballX;
	public int ballY;
	public int ballRadius;

	
	public GameCanvas(TheMain midlet) {
		this.loadedPlayer = -99;
		this.parFrame = 0;
		this.powerPhase = 10;
		this.bounced = false;
		this.launchAngle = 0;
		this.launchPower = 0;
		this.speedScale = 0;
		this.maxPower = 38;
		this.rotationStep = 1;
		this.lastTickTime = 0;
		this.pullProgress = 0;
		this.lastLoft = 0;
		this.ballRadius = 5;
		
		try {
			this.texts = new String[61];
			this.midlet = midlet;

			boolean hasSave = this.initOptions();
			this.engine = new GolfGame(this, hasSave);
			this.engine.setScreenSize(this);

			try  {
				fontImage = Image.createImage("/uiFont.png");
			} catch (IOException ioe) {}
		} catch (Exception e) {}
	}
	
	/* Interface Methods
	 * */
	
	public final void sizeChanged(int width, int height) {
		if (engine != null) {
			engine.setScreenSize(this);
		}
	}
	
	public final void quitGame() {
		engine.pauseAudio();
		midlet.quit();
	}

	public final void hideNotify() {
		engine.showPauseMenu();
	}

	public final void paint(Graphics graphics) {
		System.gc();
		try  {
			engine.paint(graphics);
		} catch (Exception e) {}
	}

	public final void keyPressed(int key) {
		int action = -666;
		try  {
			action = getGameAction(key);
		} catch (Exception e) {}

		engine.handleKey(key, action);
	}

	public final void keyReleased(int key) {
		int action = -666;
		try  {
			action = getGameAction(key);
		} catch (Exception e) {}

		engine.handleKeyRelease(key, action);
	}

	public final void refreshScreen() {
		System.gc();
		repaint();
		serviceRepaints();
	}

	
	/* Sprite Methods
	 * */
	
	public static final Sprite readSprite(InputStream input, int index) {
		byte[] dataLength = new byte[4];
		Sprite sprite = new Sprite();
		readUnsignedShort(input);
		readUnsignedShort(input);
		sprite.frameCount = (short) readUnsignedShort(input);
		sprite.frameOffsets = new int[sprite.frameCount];

		int i;
		for(i = 0; i < sprite.frameCount; ++i) {
			sprite.frameOffsets[i] = readInt32(input);
		}

		byte[] chunks = new byte[820];
		int chunksSize = readPngChunks(chunks, input, index);
		readFully(4, dataLength, input, 0);
		int dataSize = readBigEndianInt(dataLength, 0);
		byte[] png = new byte[8 + chunksSize + (12 + dataSize) + 12];
		png[0] = -119;
		png[1] = 80;
		png[2] = 78;
		png[3] = 71;
		png[4] = 13;
		png[5] = 10;
		png[6] = 26;
		png[7] = 10;
		int offset = 8;
		// The last 25 bytes read form the header chunk; it goes right after the signature
		int headerStart = chunksSize - 25;

		for(i = offset; i < 25 + offset; ++i) {
			png[i] = chunks[headerStart + (i - offset)];
		}

		int chunksEnd = offset + 25 + (chunksSize - 25);

		for(i = offset + 25; i < chunksEnd; ++i) {
			png[i] = chunks[i - (offset + 25)];
		}

		i = chunksEnd;
		int j = 0;
		while (j < 4) {
			png[i++] = dataLength[j++];
		}
		readFully(dataSize + 20, png, input, i);
		try {
			input.close();
		} catch (IOException ioe) {}

		sprite.image = Image.createImage(png, 0, png.length);
		System.gc();
		return sprite;
	}
	
	private static void readFully(int amount, byte[] bytes, InputStream input, int offset) {
		try {
			int totalRead = 0;
			int read;
	
			while(totalRead < amount) {
				read = input.read(bytes, offset + totalRead, amount - totalRead);
				totalRead += read;
				if(read == -1 || totalRead >= amount) {
					break;
				}
			}
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	private static int readPngChunks(byte[] bytes, InputStream input, int index) {
		int totalSize = 0;
		int current = 0;

		while(current < 100) {
			int size = readPngChunk(bytes, input, totalSize);
			if(bytes[totalSize + 4] != 80 || bytes[totalSize + 5] != 76 || bytes[totalSize + 6] != 84 || bytes[totalSize + 7] != 69) {
				return totalSize + size;
			}
			if(current == index) {
				totalSize += size;
			}
			int alphaSize = readPngChunk(bytes, input, totalSize);
			if(bytes[totalSize + 4] != 116 || bytes[totalSize + 5] != 82 || bytes[totalSize + 6] != 78 || bytes[totalSize + 7] != 83) {
				return totalSize + alphaSize;
			}
			if(current == index) {
				totalSize += alphaSize;
			}

			current++;
		}

		return 0;
	}

	private static int readPngChunk(byte[] bytes, InputStream input, int offset) {
		readFully(4, bytes, input, offset);
		int size = readBigEndianInt(bytes, offset);
		readFully(4, bytes, input, offset + 4);
		readFully(size, bytes, input, offset + 8);
		readFully(4, bytes, input, offset + size + 8);
		return size + 12;
	}

	private static int readBigEndianInt(byte[] bytes, int offset) {
		return (bytes[offset + 3] & 255) | ((bytes[offset + 2] & 255) << 8) | ((bytes[offset + 1] & 255) << 16) | ((bytes[offset] & 255) << 24);
	}


	/* Files & Texts
	 * */

	private boolean initOptions() {
		boolean wasLoaded = this.loadOptions();

		if(!wasLoaded) {
			this.difficulty = 0;
			this.soundEnabled = true;
			this.vibrationEnabled = true;
			this.saveOptions();
		}

		this.loadTexts();
		return false;
	}
	
	public final void loadTexts() {
		String content = "";
		textIndex = 0;
		
		for(int i = 0; i < this.texts.length; ++i) {
			this.texts[i] = null;
		}

		System.gc();
		
		try {
			char value = '\u0000';
			DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/s.txt"));

			for(value = (char) stream.readUnsignedByte(); value != '^'; value = (char) stream.readUnsignedByte()) {
				content = new StringBuffer().append(content).append(value).toString();
			}

			stream.close();
			System.gc();
		} catch (Exception e) {}

		for(int i = 0; i < this.texts.length; ++i) {
			this.texts[i] = this.readLine(content);
		}
		System.gc();
	}

	private String readLine(String source) {
		String result = "";

		try {
			int pos = this.textIndex;

			char current;
			while((current = source.charAt(pos)) != '\n') {
				result = new StringBuffer().append(result).append(current).toString();
				++pos;
			}

			this.textIndex = pos + 1;
			return result.substring(0, result.length() - 1);
		} catch (Exception e) {
			return "";
		}
	}

	public final void saveOptions() {
		try {
			RecordStore store = RecordStore.openRecordStore("OptionsSexy", true);

			if(store.getNumRecords() > 0) {
				store.deleteRecord(store.getNextRecordID() - 1);
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			try  {
				if(soundEnabled) {
					dos.writeInt(1);
				} else {
					dos.writeInt(0);
				}

				if(vibrationEnabled) {
					dos.writeInt(1);
				} else {
					dos.writeInt(0);
				}

				dos.writeInt(difficulty);

				dos.flush();
			} catch(IOException ioe) {
				
			}

			byte[] data = baos.toByteArray();
			store.addRecord(data, 0, data.length);
			dos.close();
			baos.close();
			store.closeRecordStore();
		} catch(RecordStoreException rse) {
			
		} catch(Exception e) {
			
		}
	}

	private boolean loadOptions() {
		boolean result = false;
		
		try {
			RecordStore store = RecordStore.openRecordStore("OptionsSexy", false);
			int recordId = store.getNextRecordID() - 1;
			ByteArrayInputStream baos = new ByteArrayInputStream(store.getRecord(recordId));
			DataInputStream data = new DataInputStream(baos);

			try {
				soundEnabled = data.readInt() == 1;
				vibrationEnabled = data.readInt() == 1;
				difficulty = data.readInt();
			} catch (IOException ioe) {
				
			}

			store.closeRecordStore();
			result = true;
			data.close();
			baos.close();
		} catch(RecordStoreNotFoundException rsnfe) {
			result = false;
		} catch(RecordStoreException rse) {
			
		} catch(Exception e) {
			
		}
		return result;
	}

	public final void saveGameStatus() {
		engine.loadFailed = false;
		
		try {
			RecordStore store = RecordStore.openRecordStore("GameStatus", true);
			
			if(store.getNumRecords() > 0) {
				store.deleteRecord(store.getNextRecordID() - 1);
			}
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			
			try {
				int i;

				for(i = 0; i < this.engine.scores[0].length; ++i) {
					dos.writeInt(this.engine.scores[0][i]);
					dos.writeInt(this.engine.scores[1][i]);
				}

				for(i = 0; i < this.engine.playerDone.length; ++i) {
					dos.writeBoolean(this.engine.playerDone[i]);
				}

				for(i = 0; i < this.engine.playerScores.length; ++i) {
					dos.writeInt(this.engine.playerScores[i]);
				}

				for(i = 0; i < this.engine.rivalScores.length; ++i) {
					dos.writeInt(this.engine.rivalScores[i]);
				}

				dos.writeInt(this.engine.unlockedCount);
				dos.writeInt(this.engine.course);
				dos.writeInt(this.engine.hole);
				dos.writeInt(this.engine.player);
				
				dos.flush();
			} catch(IOException ioe) {
				
			}

			byte[] data = baos.toByteArray();
			store.addRecord(data, 0, data.length);
			dos.close();
			baos.close();
			store.closeRecordStore();
		} catch(RecordStoreException rse) {
			
		} catch(Exception e) {
			
		}
	}

	public final boolean loadGameStatus() {
		boolean result = false;
		
		try {
			RecordStore store = RecordStore.openRecordStore("GameStatus", false);
			int recordId = store.getNextRecordID() - 1;
			ByteArrayInputStream baos = new ByteArrayInputStream(store.getRecord(recordId));
			DataInputStream dos = new DataInputStream(baos);
			
			try {
				int i;

				for(i = 0; i < this.engine.scores[0].length; ++i) {
					this.engine.scores[0][i] = dos.readInt();
					this.engine.scores[1][i] = dos.readInt();
				}

				for(i = 0; i < this.engine.playerDone.length; ++i) {
					this.engine.playerDone[i] = dos.readBoolean();
				}

				for(i = 0; i < this.engine.playerScores.length; ++i) {
					this.engine.playerScores[i] = dos.readInt();
					this.engine.totalStrokes += this.engine.playerScores[i];
				}

				for(i = 0; i < this.engine.rivalScores.length; ++i) {
					this.engine.rivalScores[i] = dos.readInt();
				}

				this.engine.unlockedCount = dos.readInt();
				this.engine.course = dos.readInt();
				this.engine.hole = dos.readInt();
				this.engine.player = dos.readInt();
			} catch(IOException ioe) {
				
			}
			
			store.closeRecordStore();
			result = true;
			
			dos.close();
			baos.close();
		} catch(RecordStoreNotFoundException rsnfe) {
			result = false;
		} catch(RecordStoreException rse) {} catch(Exception e) {}
		
		return result;
	}

	public static boolean hasGameStatus() {
		boolean result = false;
		
		try {
			RecordStore store = RecordStore.openRecordStore("GameStatus", false);
			store.closeRecordStore();
			result = true;
		} catch(RecordStoreNotFoundException rsnfe) {
			result = false;
		} catch(RecordStoreException rse) {
			
		}
		
		return result;
	}

	public final void saveHighScore(int score, char[] chars, int tournament) {
		try {
			RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("bs").append(tournament).toString(), true);
			
			if(store.getNumRecords() > 0) {
				store.deleteRecord(store.getNextRecordID() - 1);
			}
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			try {
				dos.writeInt(score);
				System.out.println(new StringBuffer().append("Score tourmanet ").append(tournament).append(" score: ").append(score).toString());
				
				for(int i = 0; i < chars.length; ++i) {
					dos.writeInt(chars[i]);
					System.out.println(chars[i]);
				}

				dos.flush();
			} catch (IOException ioe) {
				
			}

			byte[] data = baos.toByteArray();
			store.addRecord(data, 0, data.length);
			dos.close();
			baos.close();
			store.closeRecordStore();
		} catch(RecordStoreException rse) {
			
		} catch(Exception e) {
			
		}

		this.engine.nameEntryActive = false;
	}

	public final int[] loadHighScores(int tournament) {
		int[] result = new int[this.engine.playerName.length + 1];
		try {
			RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("bs").append(tournament).toString(), false);
			int recordId = store.getNextRecordID() - 1;
			
			ByteArrayInputStream baos = new ByteArrayInputStream(store.getRecord(recordId));
			DataInputStream dos = new DataInputStream(baos);

			try  {
				result[0] = dos.readInt();

				for(int i = 0; i < this.engine.playerName.length; ++i) {
					result[i + 1] = dos.readInt();
				}
			} catch (IOException ioe) {
				
			}

			store.closeRecordStore();
			dos.close();
			baos.close();
		} catch(RecordStoreNotFoundException rsnfe) {
			result = null;
		} catch(RecordStoreException rse) {
			result = null;
		} catch(Exception e) {
			result = null;
		}
		
		return result;
	}

	
	/* Framework
	 * */

	public final void resetIcons() {
		this.iconImages = null;
		this.bannerImages = null;
		System.gc();
		
		if(this.iconImages == null) {
			this.iconImages = new Image[2];
		}
	}

	public final void loadOverlay() {
		if(this.overlaySprite == null) {
			InputStream input = this.getClass().getResourceAsStream("/overlay.spr");

			try {
				this.overlaySprite = readSprite(input, 0);
			} catch(Exception e) {
			}
		}
	}

	public final void loadPerformSprites() {
		if(this.performSprite == null) {
			try {
				this.performSprite = readSprite(this.getClass().getResourceAsStream("/perform.spr"), 0);
			} catch (Exception e) {}
		}

		if(this.performSprites == null) {
			this.performSprites = new Sprite[2];
		}
	}

	public final void unloadPerformSprites() {
		this.performSprite = null;
		if(this.performSprites != null) {
			this.performSprites[0] = null;
			this.performSprites[1] = null;
			this.performSprites = null;
		}

		System.gc();
	}

	public final void unloadOverlay() {
		this.overlaySprite = null;
		System.gc();
	}

	public final void loadMenuSprites() {
		if(this.menuSprite == null) {
			try {
				this.menuSprite = readSprite(this.getClass().getResourceAsStream("/menu.spr"), 0);
			} catch (Exception e) {}
		}

		if(this.facesSprite == null) {
			try {
				this.facesSprite = readSprite(this.getClass().getResourceAsStream("/faces.spr"), 0);
			} catch (Exception e) {}
		}

		if(this.cupsSprite == null) {
			try {
				this.cupsSprite = readSprite(this.getClass().getResourceAsStream("/cups.spr"), 0);
			} catch (Exception e) {}
		}
	}

	public final void unloadMenuSprites() {
		this.menuSprite = null;
		this.cupsSprite = null;
		System.gc();
	}

	public final void unloadImages() {
		if(this.bannerImages != null) {
			this.bannerImages[0] = null;
			this.bannerImages[1] = null;
			this.bannerImages = null;
		}

		if(this.iconImages != null) {
			this.iconImages[0] = null;
			this.iconImages[1] = null;
			this.iconImages = null;
		}

		System.gc();
	}
	
		
	public final void paintFrame(Graphics graphics) {
		if(!this.introPlayed) {
			this.introPlayed = true;
			if(messageAlert) {
				engine.playSound(1, false);
				engine.vibrate(200);
			} else {
				engine.playSound(2, false);
			}
		}
		
		if(this.messageTimer > 0) {
			this.messageTimer -= 5;
			if(this.messageTimer < 0) {
				this.messageTimer = 0;
			}
		} else if(System.currentTimeMillis() - this.lastFrameTime > this.frameDelay) {
			this.lastFrameTime = System.currentTimeMillis();
			this.messageCountdown = this.messageCountdown - 1;
			if(this.messageCountdown < 0) {
				this.messageVisible = false;
				this.introPlayed = false;
				engine.setMode(engine.mode);
				return;
			}
		}

		engine.paintBackdrop(graphics);
		graphics.setClip(0, 0, this.engine.screenWidth, this.engine.screenHeight);
		
		if(this.showFaces)
			this.paintFaces(graphics);
		
		this.drawCenteredText(graphics, this.message, 0);
	}

	private void paintFaces(Graphics graphics) {
		if(!this.messageAlert && this.facesSprite != null) {
			this.facesSprite.draw(graphics, 0, this.engine.screenHeight - this.facesSprite.frameHeight(engine.player), engine.player);
		}
	}

	
	public final void drawCenteredText(Graphics graphics, String text, int offset) {
		graphics.setClip(0, 0, this.engine.screenWidth, this.engine.screenHeight);
		text = text.replace('\u00b0', '\u00e7');
		text = text.replace('\u00b2', '\u00e9');
		text = text.replace('\u00c3', '\u00fc');
		text = text.replace('\u00ad', '\u00e4');
		if(text.indexOf('?') != text.length() - 1) {
			text = text.replace('?', '\u00c4');
		}

		graphics.setFont(font);
		graphics.setColor(shadowColor);
		graphics.drawString(text, (this.engine.screenWidth >> 1) - 1, (this.engine.screenHeight >> 1) - graphics.getFont().getHeight() / 2 + offset, Graphics.HCENTER | Graphics.TOP);
		graphics.drawString(text, (this.engine.screenWidth >> 1) + 1, (this.engine.screenHeight >> 1) - graphics.getFont().getHeight() / 2 + offset, Graphics.HCENTER | Graphics.TOP);
		graphics.drawString(text, this.engine.screenWidth >> 1, (this.engine.screenHeight >> 1) - 1 - graphics.getFont().getHeight() / 2 + offset, Graphics.HCENTER | Graphics.TOP);
		graphics.drawString(text, this.engine.screenWidth >> 1, (this.engine.screenHeight >> 1) + 1 - graphics.getFont().getHeight() / 2 + offset, Graphics.HCENTER | Graphics.TOP);
		graphics.setColor(this.textColor);
		graphics.drawString(text, this.engine.screenWidth >> 1, (this.engine.screenHeight >> 1) - graphics.getFont().getHeight() / 2 + offset, Graphics.HCENTER | Graphics.TOP);
	}

	public final void drawOutlinedText(Graphics graphics, String text, int x, int y) {
		graphics.setClip(0, 0, this.engine.screenWidth, this.engine.screenHeight);
		text = text.replace('\u00b0', '\u00e7');
		text = text.replace('\u00b2', '\u00e9');
		text = text.replace('\u00c3', '\u00fc');
		text = text.replace('\u00ad', '\u00e4');
		
		if(text.indexOf('?') != text.length() - 1) {
			text = text.replace('?', '\u00c4');
		}
		
		graphics.setFont(font);
		graphics.setColor(shadowColor);
		graphics.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(this.textColor);
		graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	
	public final void paintState(Graphics graphics) {
		switch(engine.mode) {
			case 2:
				int clubFrame = 11;
				
				if(engine.aimDistance >= 140) {
					this.clubLabel = this.clubDriver;
					clubFrame = 9;
				} else if(engine.aimDistance >= 133) {
					this.clubLabel = this.clubWood3;
					clubFrame = 10;
				} else if(engine.aimDistance >= 120) {
					this.clubLabel = this.clubWood5;
					clubFrame = 10;
				} else if(engine.aimDistance >= 110) {
					this.clubLabel = this.clubIron2;
				} else if(engine.aimDistance >= 94) {
					this.clubLabel = this.clubIron3;
				} else if(engine.aimDistance >= 88) {
					this.clubLabel = this.clubIron4;
				} else if(engine.aimDistance >= 84) {
					this.clubLabel = this.clubIron5;
				} else if(engine.aimDistance >= 80) {
					this.clubLabel = this.clubIron6;
				} else if(engine.aimDistance >= 74) {
					this.clubLabel = this.clubIron7;
				} else if(engine.aimDistance >= 70) {
					this.clubLabel = this.clubIron8;
				} else if(engine.aimDistance >= 60) {
					this.clubLabel = this.clubIron9;
				}
				
				// Draw the overlay and elements:
				int x = 0;
				int y = 0;
				overlaySprite.draw(graphics, x, y, 0);
				drawBitmapText(graphics, new StringBuffer().append(GolfGame.approxDistance(targetX - teePos[0], targetY - teePos[1]) >> 1).toString(), 55, 2);
				overlaySprite.draw(graphics, engine.screenWidth - overlaySprite.frameWidth(1) - 5, 14, this.windArrow);
				graphics.setColor(0);
				graphics.setClip(engine.screenWidth - overlaySprite.frameWidth(1) - 5, 14 + overlaySprite.frameHeight(1) + 1, overlaySprite.frameWidth(1), 10);
				graphics.fillRect(engine.screenWidth - overlaySprite.frameWidth(1) - 5, 14 + overlaySprite.frameHeight(1) + 1, overlaySprite.frameWidth(1), 10);
				drawBitmapText(graphics, new StringBuffer().append(this.windSpeed).append("M").toString(), engine.screenWidth - overlaySprite.frameWidth(1) - 4, overlaySprite.frameHeight(1) + 16);
				overlaySprite.draw(graphics, 37, 3, parFrame);
				
				x = 0;
				y = engine.screenHeight - overlaySprite.frameHeight(16) - 9;
				y -= 5;
				overlaySprite.draw(graphics, x, y, 16);
				
				x = 1;
				y = engine.screenHeight - overlaySprite.frameHeight(16) + 3;
				y -= 5;
				overlaySprite.draw(graphics, x, y, clubFrame);
				
				x = 1;
				y = engine.screenHeight - 35;
				y = y - 5;
				drawBitmapText(graphics, clubLabel, x, y);
				
				int minimapX = engine.screenWidth - minimapImage.getWidth() - 10;
				int minimapY = engine.screenHeight - minimapImage.getHeight() - 10;
				minimapY -= 5;
				graphics.drawImage(minimapImage, minimapX, minimapY, Graphics.TOP | Graphics.LEFT);
				graphics.setColor(0xff0000); // Red color
				
				int ballMapX = minimapX + (ballX / 12);
				int ballMapY = engine.screenHeight - minimapImage.getHeight() - 10 + (ballY / 12);
				graphics.drawLine(ballMapX, ballMapY - 5, ballMapX + aimDeltaX / 12, ballMapY + aimDeltaY / 12 - 5);
				graphics.setColor(textColor);
				graphics.drawRect(engine.screenWidth - minimapImage.getWidth() - 10, engine.screenHeight - minimapImage.getHeight() - 10 - 5, minimapImage.getWidth(), minimapImage.getHeight());
				graphics.setColor(shadowColor); // Shadow color
				graphics.drawRect(engine.screenWidth - minimapImage.getWidth() - 11, engine.screenHeight - minimapImage.getHeight() - 11 - 5, minimapImage.getWidth() + 2, minimapImage.getHeight() + 2);
				
				drawBitmapText(graphics, new StringBuffer().append(texts[53]).append(" ").append(engine.strokes).toString(), 90, 2);
				x = 7;
				y = 2;
				drawBitmapText(graphics, new StringBuffer().append(engine.hole + 1).toString(), x, y);
				y = engine.screenHeight - 12;
				engine.drawText(graphics, texts[55], 8, y);
				x = engine.screenWidth - 30;
				y = engine.screenHeight - 8;
				overlaySprite.draw(graphics, x, y, 38);
			break;
			case 3:
				engine.drawText(graphics, texts[18], engine.screenWidth - engine.textWidth(new StringBuffer().append(texts[18]).append(" ").toString()), engine.screenHeight - 12);
				engine.drawText(graphics, texts[6], engine.textWidth(" "), engine.screenHeight - 12);
			case 4:
			break;
			case 6:
				x = 0;
				y = 0;
				overlaySprite.draw(graphics, x, y, 0);
				drawBitmapText(graphics, new StringBuffer().append(GolfGame.approxDistance(targetX - teePos[0], targetY - teePos[1]) >> 1).toString(), 55, 2);
				drawBitmapText(graphics, new StringBuffer().append(texts[53]).append(" ").append(engine.strokes).toString(), 90, 2);
				overlaySprite.draw(graphics, 37, 3, parFrame);
				x = 7;
				y = 2;
				drawBitmapText(graphics, new StringBuffer().append(engine.hole + 1).toString(), x, y);
				x = engine.screenWidth - 30;
				y = engine.screenHeight - 8;
				overlaySprite.draw(graphics, x, y, 38);
				y = engine.screenHeight - 12;
				engine.drawText(graphics, texts[54], 8, y);
			break;
			case 19:
				minimapX = engine.screenWidth - minimapImage.getWidth() - 10;
				minimapY = engine.screenHeight - minimapImage.getHeight() - 10;
				minimapY -= 5;
				graphics.drawImage(minimapImage, minimapX, minimapY, Graphics.TOP | Graphics.LEFT);
				graphics.setColor(16763904);
				graphics.drawRect(engine.screenWidth - minimapImage.getWidth() - 10, engine.screenHeight - minimapImage.getHeight() - 10 - 5, minimapImage.getWidth(), minimapImage.getHeight());
				graphics.setColor(16777215);
				graphics.drawRect(minimapX + (engine.scrollX / 12) - (engine.screenWidth / 14), minimapY + (engine.scrollY / 12) - (engine.screenHeight / 14), engine.screenWidth / 12, engine.screenHeight / 12);
				graphics.drawRect(5, 5, engine.screenWidth - 10, engine.screenHeight - 25);
				graphics.drawArc((engine.screenWidth >> 1) - 30, (engine.screenHeight >> 1) - 30, 60, 60, 0, 360);
				engine.drawText(graphics, texts[56], 8, engine.screenHeight - 12 + 2);
			break;
		}
	}
	

	private void drawBitmapText(Graphics graphics, String text, int x, int y) {
		if(y >= 0 && y < engine.screenHeight) {
			byte width = 0;
			int xPos = x;
			int charIndex = 0;

			for(int i = 0; i < text.length(); ++i) {
				// Characters not in the font keep the previous glyph index
				char current = text.charAt(i);
				if(current >= 65) {
					charIndex = current - 64;
				} else if(current >= 48 && current <= 57) {
					charIndex = current - 47 + 26;
				} else if(current == 32) {
					charIndex = 0;
				}

				if(charIndex < 96 && charIndex >= 0) {
					width = charWidths[charIndex];
					graphics.setClip(xPos, y, width, 6);
					graphics.drawImage(fontImage, xPos - (charIndex >> 3) * 5, y - (charIndex & 7) * 6, Graphics.TOP | Graphics.LEFT);
				}

				xPos += width + 1;
			}
		}
		graphics.setClip(0, 0, engine.screenWidth, engine.screenHeight);
	}

	public final void showMessage(String message, int countdown, boolean showFace, boolean alert) {
		this.showFaces = showFace;
		this.message = message;
		this.messageCountdown = countdown;
		this.messageAlert = alert;
		this.messageTimer = (this.engine.screenHeight >> 1) + this.messageOffset;
		this.messageVisible = true;
	}

	public final void initGrid(int columns, int rows, int maxWidth, int maxHeight) {
		this.viewHeight = (short) (maxHeight - 6);
		this.viewWidth = (short) maxWidth;
		this.columnCount = columns;
		this.rowCount = rows;
		this.listItems = new String[this.columnCount * this.rowCount];
		this.columnWidths = new short[this.columnCount];
		this.listDivider = new boolean[this.rowCount];
		this.listHeader = new boolean[this.rowCount];
		
		for(int i = 0; i < this.columnCount; ++i) {
			this.columnWidths[i] = 20;
		}
		
		this.totalColumnWidth = 20 * this.columnCount;
		this.totalRowHeight = 0;
		this.columnsUnset = true;
		
		for(int r = 0; r < this.rowCount; ++r) {
			this.listDivider[r] = false;
			this.listHeader[r] = false;
		}
		
		this.rowsUsed = 0;
		this.recalcScroll();
	}
	
	private void recalcScroll() {
		this.scrollY = 0;
		this.scrollX = 0;
		this.canScrollLeft = false;
		if (this.totalColumnWidth > this.viewWidth) {
			this.canScrollRight = true;
		} else if (this.totalColumnWidth < this.viewWidth && !this.columnsUnset) {
			short usedWidth = 0;
			
			for(int i = 0; i < this.columnCount - 1; ++i) {
				usedWidth = (short) (usedWidth + this.columnWidths[i]);
			}
			
			this.columnWidths[this.columnCount - 1] = (short) (this.viewWidth - usedWidth);
		}
		
		this.canScrollUp = false;
		if (this.totalRowHeight > this.viewHeight) {
			this.canScrollDown = true;
		}
	}

	public final void addRow(String text, boolean divider, boolean header) {
		if(this.rowsUsed < this.rowCount) {
			int separator = -1;
			int rowBase = this.rowsUsed * this.columnCount;
			
			if(header) {
				this.listItems[rowBase] = text.toUpperCase();
				
				for(int i = 1; i < this.columnCount; ++i) {
					this.listItems[rowBase + i] = " ";
				}
				
				this.listHeader[this.rowsUsed] = true;
			} else {
				for(int col = 0; col < this.columnCount; ++col) {
					int prevIndex = separator;
					separator = text.indexOf('a', prevIndex + 1);
					String cell = text.substring(prevIndex + 1, separator).toUpperCase();
					this.listItems[rowBase + col] = cell;
					short width;
					if((width = (short)(10 + this.engine.textWidth(cell))) > this.columnWidths[col] || this.columnsUnset) {
						this.totalColumnWidth += width - this.columnWidths[col];
						this.columnWidths[col] = width;
						this.columnsUnset = false;
					}
				}
			}
			
			this.listDivider[this.rowsUsed] = divider;
			this.totalRowHeight += 16;
			this.rowsUsed++;
			this.recalcScroll();
		}
	}

	

	
	public final void handleScroll(int direction) {
		if(direction == 0 && this.canScrollUp) {
			this.scrollY -= 10;
		}

		if(direction == 1 && this.canScrollDown) {
			this.scrollY += 10;
		}

		if(direction == 3 && this.canScrollRight) {
			this.scrollX += this.engine.screenWidth >> 1;
		}

		if(direction == 2 && this.canScrollLeft) {
			this.scrollX -= this.engine.screenWidth >> 1;
		}

		if(this.scrollX > this.totalColumnWidth - this.viewWidth) {
			this.scrollX = this.totalColumnWidth - this.viewWidth;
			this.canScrollRight = false;
		} else {
			this.canScrollRight = true;
		}

		if(this.scrollX > 0) {
			this.canScrollLeft = true;
		} else {
			this.canScrollLeft = false;
			this.scrollX = 0;
		}

		if(this.scrollY > this.totalRowHeight - this.viewHeight) {
			this.scrollY = this.totalRowHeight - this.viewHeight;
			this.canScrollDown = false;
		} else {
			this.canScrollDown = true;
		}

		if(this.scrollY > 0) {
			this.canScrollUp = true;
		} else {
			this.canScrollUp = false;
			this.scrollY = 0;
		}

	}

	public final void paintGrid(Graphics graphics, int startX, int startY, int highlightRow) {
		graphics.setClip(startX, startY, this.viewWidth, this.viewHeight);
		graphics.setColor(0x6600);
		int rowY = startY - this.scrollY;

		for(int row = 0; row < this.rowsUsed; ++row) {
			int colX = startX - this.scrollX;
			int rowBase = row * this.columnCount;
			if(this.listHeader[row]) {
				graphics.setColor(25065);
				graphics.fillRect(startX, rowY, this.viewWidth, 16);
				this.engine.drawText(graphics, this.listItems[rowBase], colX + 3, rowY + 1);
			} else {
				if(row == 2 + highlightRow) {
					graphics.setColor(16533397);
				} else if(row == 1 || row == 6) {
					graphics.setColor(6069247);
				} else if(row == 0 || row == 5) {
					graphics.setColor(25065);
				} else {
					graphics.setColor(8433146);
				}

				graphics.fillRect(startX, rowY, this.viewWidth, 16);
				this.engine.drawText(graphics, this.listItems[rowBase], colX + 3, rowY + 3);
				int accColX = colX + this.columnWidths[0];

				int col;
				for(col = 1; col < this.columnCount; ++col) {
					accColX += this.columnWidths[col];
					if(this.engine.hole == col - 1 && row != 0) {
						graphics.setColor(13369344);
						graphics.fillRect(accColX - 3 - this.engine.textWidth("W"), rowY, this.engine.textWidth("W") + 3, 16);
					}

					this.engine.drawText(graphics, this.listItems[rowBase + col], accColX - 3 - this.engine.textWidth(this.listItems[rowBase + col]), rowY + 3);
				}
			}

			if(this.listDivider[row]) {
				graphics.drawLine(startX, rowY + 12 + 3, startX + this.viewWidth, rowY + 12 + 3);
			}

			rowY += 16;
		}

		graphics.setClip(startX, startY, this.viewWidth, this.viewHeight + 7);
		int colX = startX - this.scrollX;

		int col;
		for(col = 0; col < this.columnCount; ++col) {
			graphics.setColor(25065);
			graphics.fillRect(colX, startY + this.viewHeight, this.columnWidths[col], 7);
			colX += this.columnWidths[col];
		}

		graphics.setClip(startX, startY, this.viewWidth + 6, this.viewHeight + 6);
		graphics.setColor(16777215);
		if(this.totalColumnWidth > this.viewWidth) {
			col = this.totalColumnWidth / 5;
			int scrollBarPos = (this.viewWidth - col) * this.scrollX / (this.totalColumnWidth - this.viewWidth);
			graphics.fillRect(startX + 2, startY + this.viewHeight + 3, this.viewWidth, 1);
			graphics.fillRect(startX + 2 + scrollBarPos, startY + this.viewHeight + 1, col, 5);
		}

	}
	
	
	
	public final void updateAnimation() {
		if(animationImage != null) {
			if(animCounter > animInterval) {
				animOffsetX += animSpeedX;
				animOffsetY += animSpeedY;
				
				if(animOffsetX > animationImage.getWidth() || animOffsetX < -animationImage.getWidth()) {
					animOffsetX = 0;
				}
				
				if(animOffsetY > animationImage.getHeight() || animOffsetY < -animationImage.getHeight()) {
					animOffsetY = 0;
				}
				
				animCounter = 0;
			} else {
				animCounter++;
			}
		}
	}
	
	
	/* World & Ball Physics
	 * */

	public final void setViewSize(int width, int height) {
		this.viewportWidth = width;
		this.viewportHeight = height;
		this.halfViewportWidth = this.viewportWidth >> 1;
		this.halfViewportHeight = this.viewportHeight >> 1;
		this.tileScaleX = this.viewportWidth / this.mapWidth;
		this.tileScaleY = this.viewportHeight / this.mapHeight;
		if(this.objectSprite == null) {
			try {
				this.objectSprite = readSprite(this.getClass().getResourceAsStream("/objects.spr"), 0);
			} catch (Exception e) {}
		}
	}
	
	public final void loadLevel(int course, int hole) {
		try  {
			this.parFrame = 9 + Integer.parseInt(this.engine.parStrings[course].substring(hole, hole + 1));
			minimapImage = null;
			System.gc();
			
			int holeIndex = hole;
			if(hole >= 9) {
				holeIndex -= 9;
			}

			DataInputStream input = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer().append("/m").append(Integer.toString(course)).append("0").append(Integer.toString(holeIndex)).append(".dat").toString()));
			byte[] mapData = new byte[2];
			input.read(mapData, 0, 2);
			this.mapWidth = mapData[0];
			this.mapHeight = mapData[1];
			this.mapTiles = new byte[this.mapWidth * this.mapHeight];

			for(int i = 0; i < this.mapTiles.length; ++i) {
				this.mapTiles[i] = (byte)input.readUnsignedByte();
			}

			input.close();
			System.gc();
			this.minimapImage = Image.createImage(this.mapWidth, this.mapHeight);
			Graphics graphics = this.minimapImage.getGraphics();
			this.markers = new Vector();

			for(int i = 0; i < this.mapTiles.length; ++i) {
				int tile = this.mapTiles[i];
				if(tile == 25) {
					this.targetX = i % this.mapWidth * 12 + 6;
					this.targetY = i / this.mapWidth * 12 + 6;
				} else if(tile == 35) {
					graphics.setColor(4443639);
				} else if(tile > 35 && tile <= 43) {
					graphics.setColor(3649492);
				} else if(tile > 26 && tile <= 34) {
					graphics.setColor(16777113);
				} else if(tile == 26) {
					graphics.setColor(16772761);
				} else if(tile > 16 && tile <= 24) {
					graphics.setColor(2998829);
				} else if(tile != 15 && tile != 16 && (tile < 57 || tile > 60)) {
					if(tile > 2 && tile <= 14) {
						graphics.setColor(1947677);
					} else if(tile >= 0 && tile <= 2) {
						graphics.setColor(39168);
					} else if(tile == 68) {
						graphics.setColor(16776960);
						this.teeTile = i;
						this.mapTiles[i] = -1;
					} else if(tile == 69) {
						graphics.setColor(65280);
						if(i > 0) {
							this.mapTiles[i] = this.mapTiles[i - 1];
						} else {
							this.mapTiles[i] = 0;
						}

						int[] marker = new int[] {
							i % this.mapWidth * 12 - (this.objectSprite.frameWidth(0) >> 1),
								i / this.mapWidth * 12 + 12,
								0
						};
						this.markers.addElement(marker);
					} else if(tile == 70) {
						graphics.setColor(16776960);
						if(i > 0) {
							this.mapTiles[i] = this.mapTiles[i - 1];
						} else {
							this.mapTiles[i] = 26;
						}

						int[] marker = new int[] {
							i % this.mapWidth * 12 - (this.objectSprite.frameWidth(0) >> 1),
								i / this.mapWidth * 12 + 12,
								1
						};
						this.markers.addElement(marker);
					} else if(tile == 71) {
						graphics.setColor(26112);
						if(i > 0) {
							this.mapTiles[i] = this.mapTiles[i - 1];
						} else {
							this.mapTiles[i] = 0;
						}

						int[] marker = new int[] {
							i % this.mapWidth * 12 - 3, i / this.mapWidth * 12 + 12, 2
						};
						this.markers.addElement(marker);
					} else {
						graphics.setColor(3658807);
					}
				} else {
					graphics.setColor(13434828);
				}

				graphics.fillRect(i % this.mapWidth, i / this.mapWidth, 1, 1);
			}

			if(this.tilesImage == null) {
				this.tilesImage = Image.createImage("/tiles.png");
			}

			this.initLevelState();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	private void initLevelState() {
		this.teePos[0] = this.teeTile % this.mapWidth * 12 + 6;
		this.teePos[1] = this.teeTile / this.mapWidth * 12 + 6;
		this.posX = (this.teePos[0] << 10 << 2) / 3;
		this.posY = (this.teePos[1] << 10 << 2) / 3;
		this.syncPosition();
		this.engine.savedX = this.ballX;
		this.engine.savedY = this.ballY;
		this.setCamera(this.ballX, this.ballY);
		this.windAngle = Math.abs(this.engine.random.nextInt() % 360);
		this.windSpeed = Math.abs(this.engine.random.nextInt() % (this.engine.player + 2 + this.engine.course));
		if(this.engine.hole > 9) {
			this.windSpeed++;
		}

		if(this.windAngle > 315) {
			this.windArrow = 5;
		} else if(this.windAngle > 270) {
			this.windArrow = 1;
		} else if(this.windAngle > 225) {
			this.windArrow = 7;
		} else if(this.windAngle > 180) {
			this.windArrow = 3;
		} else if(this.windAngle > 135) {
			this.windArrow = 6;
		} else if(this.windAngle > 90) {
			this.windArrow = 2;
		} else if(this.windAngle > 45) {
			this.windArrow = 8;
		} else if(this.windAngle > 0) {
			this.windArrow = 4;
		}

		this.engine.aimAngle = this.engine.findAngle(this.ballX, this.ballY, this.targetX, this.targetY);
	}
	
	public final void startPutting() {
		if(!this.putting) {
			this.putting = true;
		}
	}

	public final void stopPutting() {
		if(this.putting) {
			this.putting = false;
		}
	}
	
	public final int tileAt(int x, int y) {
		int tileX = x / 12;
		int tileY = y / 12;
		return this.mapTiles[tileX + tileY * this.mapWidth];
	}

	
	public final void setCamera(int x, int y) {
		this.cameraX = x;
		this.viewOffsetX = this.cameraX - this.halfViewportWidth;

		if(this.viewOffsetX < 0) {
			this.viewOffsetX = 0;
		} else if(this.viewOffsetX > this.mapWidth * 12 - this.viewportWidth) {
			this.viewOffsetX = this.mapWidth * 12 - this.viewportWidth;
		}

		this.cameraY = y;
		this.viewOffsetY = this.cameraY - this.halfViewportHeight;
		if(this.viewOffsetY < 0) {
			this.viewOffsetY = 0;
		} else if(this.viewOffsetY > this.mapHeight * 12 - this.viewportHeight) {
			this.viewOffsetY = this.mapHeight * 12 - this.viewportHeight;
		}
	}

	
	public final void moveCamera(int x, int y) {
		int difference;
		if(this.cameraX < x) {
			if((difference = x - this.cameraX) >= 32) {
				this.cameraX += 32;
			} else if(difference >= 12) {
				this.cameraX += 12;
			} else if(difference >= 6) {
				this.cameraX += 6;
			} else if(difference >= 4) {
				this.cameraX += 4;
			} else if(difference >= 2) {
				this.cameraX += 2;
			} else if(difference >= 1) {
				++this.cameraX;
			}
		} else if(this.cameraX > x) {
			if((difference = this.cameraX - x) >= 32) {
				this.cameraX -= 32;
			} else if(difference >= 12) {
				this.cameraX -= 12;
			} else if(difference >= 6) {
				this.cameraX -= 6;
			} else if(difference >= 4) {
				this.cameraX -= 4;
			} else if(difference >= 2) {
				this.cameraX -= 2;
			} else if(difference >= 1) {
				--this.cameraX;
			}
		}

		this.viewOffsetX = this.cameraX - this.halfViewportWidth;
		if(this.viewOffsetX < 0) {
			this.viewOffsetX = 0;
		} else if(this.viewOffsetX > this.mapWidth * 12 - this.viewportWidth) {
			this.viewOffsetX = this.mapWidth * 12 - this.viewportWidth;
		}

		if(this.cameraY < y) {
			if((difference = y - this.cameraY) >= 36) {
				this.cameraY += 36;
			} else if(difference >= 12) {
				this.cameraY += 12;
			} else if(difference >= 6) {
				this.cameraY += 6;
			} else if(difference >= 4) {
				this.cameraY += 4;
			} else if(difference >= 2) {
				this.cameraY += 2;
			} else if(difference >= 1) {
				++this.cameraY;
			}
		} else if(this.cameraY > y) {
			if((difference = this.cameraY - y) >= 36) {
				this.cameraY -= 36;
			} else if(difference >= 12) {
				this.cameraY -= 12;
			} else if(difference >= 6) {
				this.cameraY -= 6;
			} else if(difference >= 4) {
				this.cameraY -= 4;
			} else if(difference >= 2) {
				this.cameraY -= 2;
			} else if(difference >= 1) {
				--this.cameraY;
			}
		}

		this.viewOffsetY = this.cameraY - this.halfViewportHeight;
		if(this.viewOffsetY < 0) {
			this.viewOffsetY = 0;
		} else if(this.viewOffsetY > this.mapHeight * 12 - this.viewportHeight) {
			this.viewOffsetY = this.mapHeight * 12 - this.viewportHeight;
		}
	}

	
	public final void paintLevel(Graphics graphics) {
		if(!this.moving) {
			if(this.engine.savedY < this.targetY) {
				this.playerFrame = 1;
				this.playerShiftX = 16;
			} else {
				this.playerFrame = 0;
				this.playerShiftX = 0;
			}
		}

		this.updatePhysics();
		int tileX = this.viewOffsetX / 12;
		int tileY = this.viewOffsetY / 12;
		int offsetX = -(this.viewOffsetX % 12);
		int offsetY = -(this.viewOffsetY % 12);
		int tileXEnd = tileX + this.tileScaleX;
		int tileYEnd = tileY + this.tileScaleY;
		int extra;
		if((extra = this.viewportWidth + 12 - (tileXEnd - tileX) * 12 - offsetX - 1) > 0) {
			tileXEnd += extra / 12;
		}

		if((extra = this.viewportHeight + 12 - (tileYEnd - tileY) * 12 - offsetY - 1) > 0) {
			tileYEnd += extra / 12;
		}

		graphics.setColor(4313901);
		graphics.setClip(0, 0, this.engine.screenWidth, this.engine.screenHeight);
		graphics.fillRect(0, 0, this.engine.screenWidth, this.engine.screenHeight);
		int screenY = offsetY;
		int mapIndex = tileY * this.mapWidth;

		for(int row = tileY; row < tileYEnd; ++row) {
			int screenX = offsetX;

			for(int col = tileX; col < tileXEnd; ++col) {
				byte tileType = this.mapTiles[col + mapIndex];
				graphics.setClip(screenX, screenY, 12, 12);
				if(tileType == 69) {
					graphics.drawImage(this.tilesImage, screenX, screenY - 12, Graphics.TOP | Graphics.LEFT);
				} else if(tileType >= 57 && tileType <= 60 && !this.showSlopes) {
					graphics.drawImage(this.tilesImage, screenX, screenY - 180, Graphics.TOP | Graphics.LEFT);
				} else {
					graphics.drawImage(this.tilesImage, screenX, screenY - tileType * 12, Graphics.TOP | Graphics.LEFT);
				}

				screenX += 12;
			}

			screenY += 12;
			mapIndex += this.mapWidth;
		}

		graphics.setClip(0, 0, this.viewportWidth, this.viewportHeight);
		graphics.setColor(8971099);

		for(int i = 0; i < this.trailPoints[0].length - 1; ++i) {
			if(this.trailPoints[0][i] != 0 && this.trailPoints[0][i + 1] != 0) {
				graphics.drawLine(this.trailPoints[0][i] - this.viewOffsetX, this.trailPoints[1][i] - this.viewOffsetY, this.trailPoints[0][i + 1] - this.viewOffsetX, this.trailPoints[1][i + 1] - this.viewOffsetY);
			}
		}

		int[] marker;
		int i;
		if(!this.putting) {
			for(i = 0; i < this.markers.size(); ++i) {
				marker = (int[]) this.markers.elementAt(i);
				if(Math.abs(marker[0] + (this.objectSprite.frameWidth(marker[2]) >> 1) - this.ballX) <= 15 && Math.abs(marker[1] - this.ballY) <= 10 && this.ballRadius << 1 < 30 && this.ballRadius << 1 >= 4) {
					this.triggerBounce();
				}

				if(marker[1] <= this.ballY || this.ballRadius >= 15) {
					if(marker[0] - this.viewOffsetX > -30 && marker[0] - this.viewOffsetX < this.engine.screenWidth + 30 && marker[1] - this.objectSprite.frameHeight(marker[2]) - this.viewOffsetY > -30 && marker[1] - this.objectSprite.frameHeight(marker[2]) - this.viewOffsetY < this.engine.screenHeight + 30) {
						this.objectSprite.draw(graphics, marker[0] - this.viewOffsetX, marker[1] - this.objectSprite.frameHeight(marker[2]) - this.viewOffsetY, marker[2]);
					}
				}
			}
		}

		graphics.setClip(0, 0, this.viewportWidth, this.viewportHeight);
		if(!this.moving) {
			graphics.setClip(0, 0, this.viewportWidth, this.viewportHeight);
			this.paintBall(graphics, this.viewOffsetX, this.viewOffsetY);
			graphics.setColor(16777215);
			graphics.drawLine(this.targetX - this.viewOffsetX, this.targetY - this.viewOffsetY, this.targetX - this.viewOffsetX, this.targetY - this.viewOffsetY - 20);
			if(this.frameIndex > 5) {
				this.frameIndex = 3;
			}

			if(this.targetY <= this.ballY) {
				this.objectSprite.draw(graphics, this.targetX - this.viewOffsetX, this.targetY - this.viewOffsetY - 20, this.frameIndex);
				this.playerSprite.draw(graphics, this.engine.savedX - this.viewOffsetX - 12 + this.playerShiftX, this.engine.savedY - this.viewOffsetY - 19, this.playerFrame);
			} else {
				this.playerSprite.draw(graphics, this.engine.savedX - this.viewOffsetX - 18 + this.playerShiftX, this.engine.savedY - this.viewOffsetY - 33, this.playerFrame);
				this.objectSprite.draw(graphics, this.targetX - this.viewOffsetX, this.targetY - this.viewOffsetY - 20, this.frameIndex);
			}
		} else {
			graphics.setClip(0, 0, this.viewportWidth, this.viewportHeight);
			graphics.setColor(16777215);
			graphics.drawLine(this.targetX - this.viewOffsetX, this.targetY - this.viewOffsetY, this.targetX - this.viewOffsetX, this.targetY - this.viewOffsetY - 20);
			if(this.frameIndex > 5) {
				this.frameIndex = 3;
			}

			if(this.targetY <= this.ballY) {
				this.objectSprite.draw(graphics, this.targetX - this.viewOffsetX, this.targetY - this.viewOffsetY - 20, this.frameIndex);
				this.playerSprite.draw(graphics, this.engine.savedX - this.viewOffsetX - 18 + this.playerShiftX, this.engine.savedY - this.viewOffsetY - 33, this.playerFrame);
			} else {
				this.playerSprite.draw(graphics, this.engine.savedX - this.viewOffsetX - 18 + this.playerShiftX, this.engine.savedY - this.viewOffsetY - 33, this.playerFrame);
				this.objectSprite.draw(graphics, this.targetX - this.viewOffsetX, this.targetY - this.viewOffsetY - 20, this.frameIndex);
			}

			graphics.setClip(0, 0, this.viewportWidth, this.viewportHeight);
			this.paintBall(graphics, this.viewOffsetX, this.viewOffsetY);
		}

		if(!this.putting) {
			for(i = 0; i < this.markers.size(); ++i) {
				marker = (int[]) this.markers.elementAt(i);
				if(marker[1] > this.ballY && this.ballRadius < 15) {
					if(marker[0] - this.viewOffsetX > -30 && marker[0] - this.viewOffsetX < this.engine.screenWidth + 30 && marker[1] - this.objectSprite.frameHeight(marker[2]) - this.viewOffsetY > -30 && marker[1] - this.objectSprite.frameHeight(marker[2]) - this.viewOffsetY < this.engine.screenHeight + 30) {
						this.objectSprite.draw(graphics, marker[0] - this.viewOffsetX, marker[1] - this.objectSprite.frameHeight(marker[2]) - this.viewOffsetY, marker[2]);
					}
				}
			}
		}

		graphics.setClip(0, 0, this.viewportWidth, this.viewportHeight);
		++this.frameIndex;
	}

	public final void loadPlayerSprite(int character) {
		if(this.loadedPlayer != character) {
			try {
				this.playerSprite = readSprite(this.getClass().getResourceAsStream(new StringBuffer().append("/player").append(character + 1).append(".spr").toString()), 0);
			} catch (Exception e) {}
		}
	}

	
	public final boolean reachedGreen() {
		int tile = this.tileAt(this.ballX, this.ballY);
		return !this.putting && (tile >= 15 && tile <= 25 || tile >= 57 && tile <= 60);
	}

	public final boolean leftGreen() {
		int tile = this.tileAt(this.ballX, this.ballY);
		return this.putting && (tile < 15 || tile > 25) && (tile < 57 || tile > 60);
	}

	public final void loadSinTable() {
		try {
			this.readSinTable();
		} catch (Exception e) {}
	}

	private void readSinTable() throws IOException {
		sinTable = new short[256];
		InputStream input = this.getClass().getResourceAsStream("/sintab.dat");

		for(int i = 0; i < sinTable.length; ++i) {
			sinTable[i] = (short)readUnsignedShort(input);
		}

		input.close();
		System.gc();
	}
	
	private void settleBall() {
		if(this.launchPower < 3) {
			this.launchPower = 0;
			this.moving = false;
			this.ballHeight = 0;
			this.landed = true;
		} else {
			int tile = this.tileAt(this.ballX, this.ballY);
			int bounce = this.launchPower * 65 / 100;
			if(tile == 2) {
				this.launchPower = 0;
				this.moving = false;
				this.ballHeight = 0;
				this.landed = true;
				return;
			}

			if(tile >= 44 && tile <= 52) {
				bounce = this.launchPower * 80 / 100;
			} else if(tile == 25) {
				if(this.launchPower < 20) {
					this.launchPower = 0;
					this.moving = false;
					this.ballHeight = 0;
					this.landed = true;
					return;
				}
			} else if(tile >= 26 && tile <= 34) {
				this.engine.pendingAction = 1;
				this.launchPower = 0;
				this.moving = false;
				this.ballHeight = 0;
				this.landed = true;
				return;
			}

			if(tile >= 0 && tile <= 14) {
				this.engine.pendingAction = 4;
				this.launchPower = 0;
				this.moving = false;
				this.ballHeight = 0;
				this.landed = true;
			} else if(tile >= 35 && tile <= 43) {
				this.engine.pendingAction = 3;
				++this.engine.strokes;
				this.dropFromWater();
				this.launchPower = 0;
				this.moving = false;
				this.ballHeight = 0;
				this.landed = true;
			}

			int remaining;
			if((remaining = this.launchPower - bounce) > 0) {
				this.launchBall(remaining, this.lastLoft, this.launchAngle, 100);
			}
		}
	}
	
	private void dropFromWater() {
		while (true) {
			int tile = this.tileAt(this.ballX, this.ballY);
			if(tile < 35 || tile > 43) {
				if(this.reachedGreen()) {
					this.engine.pendingAction = 5;
					this.startPutting();
					this.syncPosition();
					this.engine.savedX = this.ballX;
					this.engine.savedY = this.ballY;
					this.setCamera(this.ballX, this.ballY);
				} else if(this.leftGreen()) {
					this.stopPutting();
					this.syncPosition();
					this.engine.savedX = this.ballX;
					this.engine.savedY = this.ballY;
					this.setCamera(this.ballX, this.ballY);
				}

				return;
			}

			this.posX -= 8192;
			this.syncPosition();
		}
	}
	
	public static short cosine(int angle) {
		short result = 0;
		int index = 64 - (angle << 8) / 360 & 255;

		try {
			result = sinTable[index];
		} catch (Exception e) {}

		return result;
	}

	public static short sine(int angle) {
		short result = 0;
		int index = (angle << 8) / 360;

		try {
			result = sinTable[index];
		} catch (Exception e) {}

		return result;
	}
	
	
	public final int calcRange(int power, int angle) {
		int total;
		return (2 * ((total = power << 8) * sine(angle) >> 15) / 2304 + 1)
				* Math.abs(total * cosine(angle) >> 15) >> 10;
	}
	
	public final void launchBall(int power, int loft, int angle, int ratio) {
		if(!this.putting) {
			if(ratio != 100) {
				int target = this.calcRange(power, loft) * ratio / 100;

				for(int i = power; i > 0; --i) {
					if(Math.abs(this.calcRange(i, loft) - target) <= 5) {
						power = i;
						break;
					}
				}
			}

			this.launchPower = power;
			this.lastLoft = loft;
			this.launchAngle = angle;
			int total = power << 8;
			this.frameCounter = 0;
			this.lastTickTime = System.currentTimeMillis();
			this.ballHeight = 0;
			this.climbSpeed = total * sine(loft) >> 15;
			this.speedScale = total * cosine(loft) >> 15;
			this.speedScale = Math.abs(this.speedScale);
			this.velocityX = this.speedScale * cosine(angle) >> 15;
			this.velocityY = this.speedScale * sine(angle) >> 15;
			this.moving = true;
			this.landed = false;
		} else {
			this.startPutt(angle, ratio);
		}
	}
	
	
	private void startPutt(int angle, int ratio) {
		this.frameCounter = 0;
		this.lastTickTime = System.currentTimeMillis();
		this.rotationStep = 1;
		this.trailPoints = new int[2][20];
		this.maxDistance = this.maxPower * ratio / 100;
		this.pullStrength = 1024;
		this.pullAngle = angle;
		this.landed = false;
		this.rolling = true;
	}
	
	private void updatePhysics() {
		if(this.moving) {
			this.updateBall();
		} else if(this.putting && this.rolling) {
			this.updateBall();
		}
	}

	public final void clampPosition() {
		if(this.ballX > this.mapWidth * 12) {
			this.posX = (this.mapWidth * 12 - 20 << 10);
			this.ballX = this.posX >> 10;
		} else if(this.ballY > this.mapHeight * 12) {
			this.posY = (this.mapHeight * 12 - 20 << 10);
			this.ballY = this.posY >> 10;
		} else if(this.ballX < 0) {
			this.posX = 20480;
			this.ballX = this.posX >> 10;
		} else if(this.ballY < 0) {
			this.posY = 20480;
			this.ballY = this.posY >> 10;
		}

		this.posX = (this.ballX * 4 + 2) / 3 << 10;
		this.posY = (this.ballY * 4 + 2) / 3 << 10;

		this.engine.aimAngle = this.engine.findAngle(this.ballX, this.ballY, this.targetX, this.targetY);
		this.outOfBounds = false;
	}
	
	private void paintBall(Graphics graphics, int offsetX, int offsetY) {
		if(this.ballRadius >= 4) {
			graphics.setColor(0);
			graphics.fillArc(this.ballX - offsetX - this.ballRadius / 3, this.ballY - offsetY - this.ballRadius / 6, this.ballRadius / 3, this.ballRadius / 3, 0, 360);
			graphics.setColor(16777215);
			graphics.fillArc(this.ballX - offsetX - this.ballRadius / 2, this.ballY - offsetY - (this.ballRadius << 1), this.ballRadius, this.ballRadius, 0, 360);
		} else {
			graphics.setColor(16777215);
			graphics.fillArc(this.ballX - offsetX, this.ballY - offsetY - this.ballRadius, 5, 5, 0, 360);
		}
	}

	private void triggerBounce() {
		if(!this.bounced) {
			this.bounced = true;
			int offset = this.engine.random.nextInt() % 30;
			this.launchAngle = (this.launchAngle + 180 + offset) % 360;
			this.launchBall(94, 75, this.launchAngle, 100);
		}
	}

	
	public final void paintAimer(Graphics graphics, int angle, int count, int maxStep) {
		if(this.putting) {
			int total = this.maxPower;
			this.aimDeltaX = cosine(count) * total >> 15;
			this.aimDeltaY = -(sine(count) * total) >> 15;
			this.powerPhase += 8;
			if(this.powerPhase >= total) {
				this.powerPhase = 8;
			}

			graphics.setColor(16711935);
			graphics.drawLine(this.ballX - this.viewOffsetX, this.ballY - this.viewOffsetY, this.ballX + this.aimDeltaX - this.viewOffsetX, this.ballY + this.aimDeltaY - this.viewOffsetY);
			graphics.fillRect(this.ballX + this.aimDeltaX - this.viewOffsetX, this.ballY + this.aimDeltaY - this.viewOffsetY, 2, 2);
			int xPos = (this.engine.screenWidth >> 1) - (this.overlaySprite.frameWidth(37) >> 1) + 5;
			int yPos = this.engine.screenHeight - this.overlaySprite.frameHeight(37) - 10 + 2 - 4;
			this.overlaySprite.draw(graphics, xPos - 5, yPos - 2, 37);

			xPos += 3;
			yPos += 2;

			for(int i = 0; i < 20; ++i) {
				if(i <= (this.engine.powerMeter / 5) - 1) {
					this.overlaySprite.draw(graphics, xPos + (i << 2), yPos, 36 - i);
				}
			}
		} else {
			int total;
			int factor = 2 * ((total = maxStep << 8) * sine(angle) >> 15) / 2304 + 1;
			this.speedScale = total * cosine(angle) >> 15;
			this.speedScale = Math.abs(this.speedScale);
			int distance = (factor * this.speedScale >> 10) * 3 / 4;
			this.aimDeltaX = cosine(count) * distance >> 15;
			this.aimDeltaY = -(sine(count) * distance) >> 15;
			graphics.setColor(16711935);
			graphics.drawLine(this.ballX - this.viewOffsetX, this.ballY - this.viewOffsetY, this.ballX + this.aimDeltaX - this.viewOffsetX, this.ballY + this.aimDeltaY - this.viewOffsetY);
			graphics.fillRect(this.ballX + this.aimDeltaX - this.viewOffsetX, this.ballY + this.aimDeltaY - this.viewOffsetY, 2, 2);
		}

	}

	
	private void updateBall() {
		int tile;
		if(!this.putting) {
			if(System.currentTimeMillis() - this.lastTickTime > 60L) {
				++this.frameCounter;
				this.lastTickTime = System.currentTimeMillis();
				this.ballHeight = this.climbSpeed * this.frameCounter - (2304 * this.frameCounter * this.frameCounter >> 1);
				this.posX += this.velocityX;
				this.posY -= this.velocityY;
				if(this.ballHeight > 100000) {
					this.launchAngle = nextAngle(this.launchAngle, this.windAngle, this.windSpeed);
					this.velocityX = this.speedScale * cosine(this.launchAngle) >> 15;
					this.velocityY = this.speedScale * sine(this.launchAngle) >> 15;
				}
			}

			this.syncPosition();
			if(this.ballX > this.mapWidth * 12 || this.ballX < 0 || this.ballY > this.mapHeight * 12 || this.ballY < 0) {
				this.launchPower = 0;
				this.moving = false;
				this.ballHeight = 0;
				this.landed = true;
				this.outOfBounds = true;
				return;
			}

			if(this.ballHeight < 0) {
				this.settleBall();
			}
		} else {
			if((tile = this.tileAt(this.ballX, this.ballY)) >= 35 && tile <= 43) {
				this.engine.pendingAction = 3;
				++this.engine.strokes;
				this.dropFromWater();
				this.launchPower = 0;
				this.moving = false;
				this.pullStrength = 0;
				this.pullProgress = 0;
				this.ballHeight = 0;
				this.landed = true;
				this.rolling = false;
			} else if(this.pullProgress < this.maxDistance) {
				if(Math.abs(this.pullProgress - this.maxDistance) > this.pullStrength >> 7) {
					this.posX += this.pullStrength * cosine(this.pullAngle) >> 14;
					this.posY -= this.pullStrength * sine(this.pullAngle) >> 14;
					this.pullProgress += this.pullStrength >> 9;
				} else {
					if(GolfGame.abs(this.ballX - this.targetX) > 10 || GolfGame.abs(this.ballY - this.targetY) > 10) {
						this.posX += this.pullStrength * cosine(this.pullAngle) >> 15;
						this.posY -= this.pullStrength * sine(this.pullAngle) >> 15;
						this.pullProgress += this.pullStrength >> 10;
					} else if(GolfGame.abs(this.ballX - this.targetX) < 5 && GolfGame.abs(this.ballY - this.targetY) < 5) {
						this.posX = (this.targetX * 4 + 2) / 3 << 10;
						this.posY = (this.targetY * 4 + 2) / 3 << 10;
						this.maxDistance = this.pullProgress;
					} else {
						this.posX += this.pullStrength * cosine(this.pullAngle) >> 16;
						this.posY -= this.pullStrength * sine(this.pullAngle) >> 16;
						this.pullProgress += this.pullStrength >> 11;
					}
				}
			} else {
				this.moving = false;
				this.ballHeight = 0;
				this.landed = true;
				this.pullStrength = 0;
				this.pullProgress = 0;
				this.rolling = false;
			}

			this.syncPosition();
			if((tile = this.tileAt(this.ballX, this.ballY)) == 59) {
				if(this.pullAngle > 0 && this.pullAngle < 180) {
					this.pullAngle += this.rotationStep;
				} else if(this.pullAngle < 360 && this.pullAngle > 180) {
					this.pullAngle -= this.rotationStep;
				}
			} else if(tile == 58) {
				if(this.pullAngle != 270 && this.pullAngle != 90) {
					if(this.pullAngle > 90 && this.pullAngle < 270) {
						this.pullAngle += this.rotationStep;
					} else if(this.pullAngle > 270 || this.pullAngle < 90) {
						this.pullAngle -= this.rotationStep;
					}
				}
			} else if(tile == 57) {
				if(this.pullAngle > 0 && this.pullAngle < 180) {
					this.pullAngle -= this.rotationStep;
				} else if(this.pullAngle < 360 && this.pullAngle > 180) {
					this.pullAngle += this.rotationStep;
				}
			} else if(tile == 60) {
				if(this.pullAngle != 270 && this.pullAngle != 90) {
					if(this.pullAngle > 90 && this.pullAngle < 270) {
						this.pullAngle -= this.rotationStep;
					} else if(this.pullAngle > 270 || this.pullAngle < 90) {
						this.pullAngle += this.rotationStep;
					}
				}
			}

			if(this.pullAngle < 0) {
				this.pullAngle = 360 + this.pullAngle;
			} else if(this.pullAngle > 360) {
				this.pullAngle %= 360;
			}

			if(this.rotationStep < 4) {
				++this.rotationStep;
			}
		}

	}

	private static int nextAngle(int angle, int targetAngle, int step) {
		int normAngle;
		if(angle < 0) {
			normAngle = 360 + angle;
		} else {
			normAngle = angle % 360;
		}

		int result = normAngle;
		int currentQuadrant = normAngle / 90;
		int targetQuadrant;
		if((targetQuadrant = targetAngle / 90) == currentQuadrant) {
			if(normAngle > targetAngle) {
				result = normAngle - step;
			} else if(normAngle < targetAngle) {
				result = normAngle + step;
			}

			return result;
		} else {
			if(currentQuadrant == 0 && targetQuadrant == 3) {
				result -= step;
			} else if(currentQuadrant == 3 && targetQuadrant == 0) {
				result += step;
			} else if(currentQuadrant - targetQuadrant == -1) {
				result += step;
			} else if(currentQuadrant - targetQuadrant == 1) {
				result -= step;
			} else if(Math.abs(currentQuadrant - targetQuadrant) == 2) {
				if(Math.abs(normAngle - targetAngle) < 180) {
					if(normAngle > targetAngle) {
						result -= step;
					} else if(normAngle < targetAngle) {
						result += step;
					}
				} else if(normAngle > targetAngle) {
					result += step;
				} else if(normAngle < targetAngle) {
					result -= step;
				}
			}

			int normResult;
			if(result < 0) {
				normResult = 360 + result;
			} else {
				normResult = result % 360;
			}

			return normResult;
		}
	}

	public final void syncPosition() {
		this.ballX = (this.posX >> 10) * 3 / 4;
		this.ballY = (this.posY >> 10) * 3 / 4;
		this.ballRadius = this.ballHeight >> 12;
	}

	private static int readUnsignedShort(InputStream input) {
		try {
			return (input.read() & 255) << 8 | input.read() & 255;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	private static int readInt32(InputStream input) {
		try {
			return (input.read() & 255) << 24 | (input.read() & 255) << 16 | (input.read() & 255) << 8 | input.read() & 255;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
