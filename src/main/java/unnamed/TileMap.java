/*
 * Loads a tile map from a stream and draws it each frame. loadMap reads the stream's sections in a
 * fixed order through loadTileData, loadObjects, loadTriggers, the trigger records and
 * loadAnimations. Together these build the tile grid, collision grid, three sprite groups, actors
 * and area triggers, and loadMap then places the camera, backdrop and background layers from the
 * layout code. render paints the background colour, animations, sprites, tile layers and actors
 * back to front using cameraX and cameraY, and on stage kind 1 blacks out everything but a window
 * around the spotlight. tileSize, currentStage and lightBombReady are static, so the last map
 * loaded sets them for every reader. clear releases the images and sprites of the loaded map.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends ImageCache, whose loadImage loads the image sprites and whose clear runs inside clear().
 */
public final class TileMap extends ImageCache {
   public int stageNumber = 0;
   /**
    * Indexed [layer][row][col]. A cell is null when the stream stores a negative tile index for
    * it.
    */
   private AlphaImage[][][] tiles;
   /**
    * Static and rewritten by every loadTileData, so all code shares whichever size was read last.
    */
   public static int tileSize = 16;
   public int tileCountX;
   public int tileCountY;
   private int layerCount;
   public int mapPixelWidth;
   public int mapPixelHeight;
   public Vector eventList = new Vector(10, 10);
   /**
    * Indexed [row][col]. Each cell is 0 when the stream's boolean is true and 1 when it is false.
    */
   public byte[][] collisionMap;
   public String mapName;
   public String zoneName;
   /**
    * Rows of {resource id, tile x, tile y}. The array is empty when the stream's object flag is
    * false.
    */
   private int[][] mapObjects;
   /**
    * Read in loadTileData. loadMap parses its first character as the backdrop index and characters
    * 2 and 3 as stageNumber.
    */
   private String tileLayoutCode;
   public MapScene context;
   private int viewWidth;
   private int viewHeight;
   public int cameraX;
   public int cameraY;
   /**
    * Holds one marker per trigger, drawn by render just before the back sprites.
    */
   private Sprite[] triggerMarkers;
   public Sprite[] fixedSprites;
   public Sprite[] backSprites;
   public Sprite[] frontSprites;
   private SpriteActor backgroundSprite;
   public SpriteList actors;
   private SpriteActor spotlightSprite;
   private AnimationPlayer spotlightAnimation;
   private BackgroundLayers entities;
   private boolean tickFlag = false;
   /**
    * Rectangles in map pixels, tested by hitTrigger in array order.
    */
   public StageInfo[] triggers;
   private AnimatedTile[] animations;
   private int counter;
   private int imageIndex;
   /**
    * Static backdrop kind from the last loadMap. The value 1 enables the spotlight sprites and the
    * darkness overlay in render.
    */
   private static int currentStage;
   /**
    * Set true by every loadMap and cleared only by a successful light bomb purchase in render.
    */
   private boolean darknessActive;
   private int backgroundColor;
   /**
    * A single 512-byte row. Each image load takes the byte at imageIndex and advances the index,
    * so imageIndex must stay below 512 for one map.
    */
   private byte[][] bufferPool;
   private String[] baseImageNames;
   /**
    * Inclusive tile bounds of the visible area, recomputed at the start of each tile pass in
    * render.
    */
   private int viewTileMaxX;
   private int viewTileMaxY;
   private int viewTileMinX;
   private int viewTileMinY;
   /**
    * Static. Set when a stage-1 map loads and cleared through clearLightBombFlag.
    */
   private static boolean lightBombReady;
   /**
    * While true, updateCamera recentres on the target actor once and then sets it to false.
    */
   public boolean needsCameraReset;

   /**
    * Only the actor list and flags are set up here. The map data, sprites and entities stay null
    * until loadMap runs.
    */
   public TileMap(MapScene context) {
      new Vector(4, 4);
      this.counter = 0;
      this.darknessActive = false;
      this.needsCameraReset = true;
      this.context = context;
      this.actors = new SpriteList(this);
   }

   /**
    * Assumes loadMap has run at least once, because entities is dereferenced without a null check.
    * Tile cells are emptied by nulling each cell's image, while each sprite group, every actor and
    * the backdrop get release(). The entity layers array is set to null at the end, so update and
    * render need a new loadMap before they are called again.
    */
   public final void clear() {
      if(this.tiles != null) {
         for(int layer = 0; layer < this.layerCount; ++layer) {
            for(int row = 0; row < this.tiles[layer].length; ++row) {
               for(int col = 0; col < this.tiles[layer][row].length; ++col) {
                  if(this.tiles[layer][row][col] != null) {
                     this.tiles[layer][row][col].image = null;
                  }
               }
            }
         }

         for(int i = 0; i < this.fixedSprites.length; ++i) {
            this.fixedSprites[i].release();
         }

         for(int i = 0; i < this.backSprites.length; ++i) {
            this.backSprites[i].release();
         }

         for(int i = 0; i < this.frontSprites.length; ++i) {
            this.frontSprites[i].release();
         }

         for(Actor actor = this.actors.head; actor != null; actor = actor.next) {
            actor.release();
         }

         if(this.backgroundSprite != null) {
            this.backgroundSprite.release();
            this.backgroundSprite = null;
         }
      }

      super.clear();
      BackgroundLayers entityLayers = this.entities;

      for(int i = 0; i < entityLayers.layers.length; ++i) {
         entityLayers.layers[i].release();
      }

      entityLayers.layers = null;
      if(this.spotlightSprite != null) {
         this.spotlightSprite.release();
         this.spotlightSprite = null;
      }

   }

   /**
    * Advances each background layer once. Call it per frame only after loadMap, since entities
    * must exist.
    */
   public final void update() {
      BackgroundLayers entityLayers = this.entities;

      for(int i = 0; i < entityLayers.layers.length; ++i) {
         entityLayers.layers[i].update();
      }

   }

   /**
    * Reads the map named by name, adding the .map suffix when it is absent; for example "forest"
    * opens "/forest.map". The sections must be read in the order below, because the stream has
    * nothing marking where one ends and the next begins. An IOException stops reading and prints a
    * message, but the camera, backdrop and stage number setup after the try still run.
    */
   public final void loadMap(String name, int playerX, int playerY, boolean unusedFlag1, boolean unusedFlag2) {
      this.imageIndex = 0;
      if(!name.endsWith(".map")) {
         name = name + ".map";
      }

      System.out.println(new StringBuffer().append("*********************************************************mapName=").append(name).toString());
      this.mapName = name;
      DataInputStream stream = GameUtil.openStream(new StringBuffer().append("/").append(name).toString());
      CommandRunner.reset();
      if(!this.darknessActive) {
         this.darknessActive = true;
      }

      // Emptied first, so events from the previous map are gone before fireEvents runs.
      this.eventList.removeAllElements();
      // A fresh pool for each load, paired with the imageIndex reset above.
      this.bufferPool = new byte[1][512];

      try {
         this.loadTileData(stream);

         // Each object's resource type picks the actor class: 0 chase, 1 NPC, 2 pickup and 3
         // charge; any other type is skipped. Tile coordinates become pixels, so tile (3, 5) with
         // tileSize 16 gives (48, 80). The target is set to the same point, so position and target
         // start equal.
         for(int i = 0; i < this.mapObjects.length; ++i) {
            if(GameData.resources[this.mapObjects[i][0]].actorType == 0) {
               ChaseAction chase = new ChaseAction(this.mapObjects[i][0], this);
               chase.setPosition(this.mapObjects[i][1] * tileSize, this.mapObjects[i][2] * tileSize);
               chase.setTarget(chase.posX, chase.posY);
               int kind = GameData.resources[this.mapObjects[i][0]].kind;
               // actionIndex takes the resource kind, and moveMode comes from the AssetLoader
               // entry with that same index.
               chase.actionIndex = kind;
               chase.moveMode = AssetLoader.entries[kind].kind;
               this.actors.add(chase);
            } else if(GameData.resources[this.mapObjects[i][0]].actorType == 1) {
               NpcActor npc = new NpcActor(this.mapObjects[i][0], this);
               npc.setPosition(this.mapObjects[i][1] * tileSize, this.mapObjects[i][2] * tileSize);
               npc.setTarget(npc.posX, npc.posY);
               npc.setKind(GameData.resources[this.mapObjects[i][0]].kind);
               npc.activate();
               this.actors.add(npc);
            } else if(GameData.resources[this.mapObjects[i][0]].actorType == 2) {
               Pickup pickup = new Pickup(this.mapObjects[i][0], this);
               pickup.setPosition(this.mapObjects[i][1] * tileSize, this.mapObjects[i][2] * tileSize);
               pickup.setTarget(pickup.posX, pickup.posY);
               pickup.setKind(GameData.resources[this.mapObjects[i][0]].kind);
               this.actors.add(pickup);
            } else if(GameData.resources[this.mapObjects[i][0]].actorType == 3) {
               ChargeAction charge = new ChargeAction(this.mapObjects[i][0], this);
               charge.setPosition(this.mapObjects[i][1] * tileSize, this.mapObjects[i][2] * tileSize);
               charge.setTarget(charge.posX, charge.posY);
               this.actors.add(charge);
            }
         }

         // loadObjects returns false when no record has id 0. In that case the player is added at
         // the caller's coordinates instead.
         if(!this.loadObjects(stream)) {
            this.actors.add(this.context.player);
            this.context.player.setPosition(playerX, playerY);
         }

         // Passing true keeps every event, including the type 1 events that fireEvents runs at the
         // end of loading.
         this.loadTriggers(stream, true);
         byte triggerCount = stream.readByte();
         this.triggers = new StageInfo[triggerCount];
         this.triggerMarkers = new Sprite[triggerCount];

         // Each record holds the label, then width, x, height and y as shorts in that interleaved
         // order, then the entry tile x and y as ints. A stored width or height of 0 becomes 16.
         for(int i = 0; i < triggerCount; ++i) {
            this.triggers[i] = new StageInfo();
            StageInfo trigger = this.triggers[i];
            trigger.label = stream.readUTF();
            trigger.width = stream.readShort();
            trigger.width = trigger.width == 0?16:trigger.width;
            trigger.x = stream.readShort();
            trigger.height = stream.readShort();
            trigger.height = trigger.height == 0?16:trigger.height;
            trigger.y = stream.readShort();
            trigger.entryTileX = stream.readInt();
            trigger.entryTileY = stream.readInt();
            // marker sprite sits at the centre of the trigger area
            AnimatedSprite marker = new AnimatedSprite();
            // For example, x 100 and width 32 put the marker at 100 + 16 = 116.
            marker.posX = this.triggers[i].x + (this.triggers[i].width >> 1);
            marker.posY = this.triggers[i].y + (this.triggers[i].height >> 1);
            marker.sprite = new AnimationPlayer(new StringBuffer().append("/").append(Config.defaultSprite).toString());
            marker.action = 0;
            this.triggerMarkers[i] = marker;
         }

         // The last section holds the animated tiles followed by the background colour int.
         this.loadAnimations(stream);
         // Forces updateCamera to centre on the target actor, and the type 1 events then fire with
         // the camera already placed.
         this.needsCameraReset = true;
         this.updateCamera();
         this.fireEvents();
         stream.close();
      } catch (IOException e) {
         System.out.println("loadmap error!");
      }

      // This second placement overwrites the one from updateCamera: the player lands 120 pixels
      // from the left and 140 from the top of a 320x240 view. For example, player (100, 300) on a
      // 480x480 map gives cameraX -20, clamped to 0, and cameraY 160, which stays below 480 - 240
      // = 240.
      Actor player = this.context.player;
      this.cameraX = player.posX - 120;
      this.cameraY = player.posY - 140;
      this.cameraX = this.cameraX < 0?0:this.cameraX;
      this.cameraX = this.cameraX > this.mapPixelWidth - 320?this.mapPixelWidth - 320:this.cameraX;
      this.cameraY = this.cameraY < 0?0:this.cameraY;
      this.cameraY = this.cameraY > this.mapPixelHeight - 240?this.mapPixelHeight - 240:this.cameraY;
      // first character of the layout code selects the backdrop, characters 2-3 hold the stage number
      char[] layoutChars = this.tileLayoutCode.toCharArray();
      // Integer.parseInt reads a single character here, so backdrop indices run from 0 to 9, and a
      // non-digit first character throws NumberFormatException.
      int backIndex = Integer.parseInt(String.valueOf(layoutChars[0]));
      String backName = MapBackLoader.backSprites[backIndex].label;
      this.backgroundSprite = new SpriteActor(new StringBuffer().append("/").append(backName).toString(), false);
      this.backgroundSprite.posX = this.viewWidth >> 1;
      this.backgroundSprite.posY = this.viewHeight >> 1;
      // The backdrop entry's kind becomes the static stage kind, which chooses the background
      // layers and whether darkness applies.
      currentStage = MapBackLoader.backSprites[backIndex].kind;
      this.entities = new BackgroundLayers(currentStage, this);
      // Stage kind 1 loads the spotlight sprite and its animation and arms the light bomb.
      if(currentStage == 1) {
         this.spotlightSprite = new SpriteActor("/MA1_02", false);
         this.spotlightAnimation = new AnimationPlayer("/U16", false);
         lightBombReady = true;
      }

      // For example, a layout code "3a07" gives stageNumber 7. The value must be a valid index
      // into SaveManager.levelStates for updateSpecialFlags.
      this.stageNumber = Integer.parseInt(new String(layoutChars, 2, 2));
      this.updateSpecialFlags();
   }

   /**
    * Reads a byte count of animated tiles, then for each one its name, x and y as shorts, x and y
    * delays as bytes, and a background flag. The count is a signed byte, so at most 127 tiles fit.
    * Each image is loaded from its name with a leading slash.
    */
   private void loadAnimations(DataInputStream stream) throws IOException {
      byte count = stream.readByte();
      this.animations = new AnimatedTile[count];

      for(int i = 0; i < count; ++i) {
         this.animations[i] = new AnimatedTile(this);
         AnimatedTile tile = this.animations[i];
         tile.name = stream.readUTF();
         tile.image = GameUtil.loadImage(new StringBuffer().append("/").append(tile.name).toString());
         tile.posX = stream.readShort();
         tile.posY = stream.readShort();
         tile.delayX = stream.readByte();
         tile.delayY = stream.readByte();
         tile.background = stream.readBoolean();
      }

      this.backgroundColor = stream.readInt();
   }

   /**
    * Reads an int count of records, each holding x, y, an id and two skipped bytes. Id 0 adds the
    * shared player at (x, y) and makes the method return true. If several records have id 0,
    * actors.add is called for each of them and the last position wins.
    */
   private boolean loadObjects(DataInputStream stream) throws IOException {
      boolean playerPlaced = false;
      int count = stream.readInt();

      for(int i = 0; i < count; ++i) {
         int x = stream.readInt();
         int y = stream.readInt();
         int id = stream.readInt();
         stream.readByte();
         stream.readByte();
         if(id == 0) {
            this.actors.add(this.context.player);
            this.context.player.setPosition(x, y);
            playerPlaced = true;
         } else {
            // Every other id becomes a plain Actor built with 2 as its third argument.
            Actor actor = new Actor(id, this, 2);
            this.actors.add(actor);
            actor.setPosition(x, y);
         }
      }

      return playerPlaced;
   }

   /**
    * Reads an int count of records: x, y, width and height as shorts, a type byte, a flag, a
    * script name given a leading slash, a short parameter and a second flag. Every record is read
    * in full even when it is not added, which keeps the stream aligned. With includeAll false,
    * records of type 1 are not added.
    */
   private void loadTriggers(DataInputStream stream, boolean includeAll) throws IOException {
      int count = stream.readInt();

      for(int i = 0; i < count; ++i) {
         short areaX = stream.readShort();
         short areaY = stream.readShort();
         short areaWidth = stream.readShort();
         short areaHeight = stream.readShort();
         byte eventType = stream.readByte();
         boolean eventFlag = stream.readBoolean();
         String scriptPath = new StringBuffer().append("/").append(stream.readUTF()).toString();
         short eventParam = stream.readShort();
         boolean eventFlag2 = stream.readBoolean();
         if(includeAll || eventType != 1) {
            ScriptUtil.addEvent(this, areaX, areaY, areaWidth, areaHeight, eventType, eventFlag, scriptPath, eventParam, eventFlag2);
         }
      }

   }

   /**
    * Reads, in this order, the tile image names, layout code, tile size, grid dimensions and layer
    * count, then the tile index grid, transform grid, collision grid, optional object list and the
    * fixed, back and front sprite groups.
    */
   private void loadTileData(DataInputStream stream) throws IOException {
      this.baseImageNames = new String[stream.readByte()];

      for(int i = 0; i < this.baseImageNames.length; ++i) {
         this.baseImageNames[i] = stream.readUTF();
      }

      System.out.println("loadBaseMap");
      this.tileLayoutCode = stream.readUTF();
      int tileWidth = stream.readInt();
      int tileHeight = stream.readInt();
      tileSize = tileWidth;
      tileSize = tileHeight;
      Image[] images = new Image[this.baseImageNames.length];
      int[] tileEnds = new int[this.baseImageNames.length];
      int totalTiles = 0;

      // tileEnds holds running totals, so image i owns tile numbers from tileEnds[i - 1] up to
      // tileEnds[i] - 1. For example, a 64x32 image followed by a 32x32 one, with 16-pixel tiles,
      // gives totals of 8 and then 12.
      for(int i = 0; i < images.length; ++i) {
         // Each load consumes one pool byte and advances imageIndex.
         images[i] = GameUtil.loadImageSized(new StringBuffer().append("/").append(this.baseImageNames[i]).toString(), this.bufferPool[0][this.imageIndex++]);
         totalTiles += images[i].getWidth() / tileWidth * (images[i].getHeight() / tileHeight);
         tileEnds[i] = totalTiles;
      }

      this.tileCountX = stream.readInt();
      this.tileCountY = stream.readInt();
      this.layerCount = stream.readByte();
      System.out.println(new StringBuffer().append("this.tileXSum=").append(this.tileCountX).toString());
      // For example, 30 by 20 tiles at 16 pixels give a 480x320 map.
      this.mapPixelWidth = tileSize * this.tileCountX;
      this.mapPixelHeight = tileSize * this.tileCountY;
      // The view is fixed at 320x240, matching the constants used in render and loadMap.
      this.viewWidth = 320;
      this.viewHeight = 240;
      this.tiles = new AlphaImage[this.layerCount][this.tileCountY][this.tileCountX];
      Image[] tileImages = new Image[totalTiles];

      // cut every base image into square tiles, numbered across all images
      for(int i = 0; i < tileEnds.length; ++i) {
         int columns = images[i].getWidth() / tileSize;
         int start;
         // start is the first global tile number for this image. A local index becomes a column
         // and a row; for example, local 5 in a 4-column image gives the source point (16, 16).
         for(int tile = start = i == 0?0:tileEnds[i - 1]; tile < tileEnds[i]; ++tile) {
            int sourceX = (tile - start) % columns * tileSize;
            int sourceY = (tile - start) / columns * tileSize;
            tileImages[tile] = Image.createImage(images[i], sourceX, sourceY, tileSize, tileSize, 0);
         }
      }

      // Cells are read column by column, with rows inside, and the transform and collision grids
      // below use the same order. A negative index leaves the cell null, and any other index must
      // be below totalTiles.
      for(int layer = 0; layer < this.layerCount; ++layer) {
         for(int col = 0; col < this.tileCountX; ++col) {
            for(int row = 0; row < this.tileCountY; ++row) {
               int tileIndex;
               if((tileIndex = stream.readInt()) >= 0) {
                  this.tiles[layer][row][col] = new AlphaImage(tileImages[tileIndex], tileIndex);
               }
            }
         }
      }

      // Clears the slicing table once every cell holds its tile.
      for(int i = 0; i < totalTiles; ++i) {
         tileImages[i] = null;
      }

      // One transform byte is read for every cell, including empty ones, so the stream stays aligned
      // with the grid written above.
      for(int layer = 0; layer < this.layerCount; ++layer) {
         for(int col = 0; col < this.tileCountX; ++col) {
            for(int row = 0; row < this.tileCountY; ++row) {
               byte transform = stream.readByte();
               if(this.tiles[layer][row][col] != null) {
                  this.tiles[layer][row][col].setTransform(transform);
               }
            }
         }
      }

      this.collisionMap = new byte[this.tileCountY][this.tileCountX];

      for(int col = 0; col < this.tileCountX; ++col) {
         for(int row = 0; row < this.tileCountY; ++row) {
            this.collisionMap[row][col] = (byte)(stream.readBoolean()?0:1);
         }
      }

      // mapObjects is filled only when this flag is set; otherwise the map has no objects.
      this.mapObjects = new int[0][3];
      if(stream.readBoolean()) {
         int objectCount = stream.readInt();
         this.mapObjects = new int[objectCount][3];

         // Each record holds the resource id, tile x and tile y as ints.
         for(int i = 0; i < objectCount; ++i) {
            int resourceId = stream.readInt();
            int tileX = stream.readInt();
            int tileY = stream.readInt();
            this.mapObjects[i][0] = resourceId;
            this.mapObjects[i][1] = tileX;
            this.mapObjects[i][2] = tileY;
         }
      }

      // The fixed, back and front groups use the same record layout and are read in this fixed order.
      int countA = stream.readInt();
      this.fixedSprites = new Sprite[countA];

      // A record is the animated flag, then either a sprite index and name or a transform byte and
      // image name, then x, y, width and height as ints, a skipped short and the foot height
      // short. zOrder is the record's index within its group.
      for(int i = 0; i < countA; ++i) {
         boolean animated = stream.readBoolean();
         Sprite sprite;
         if(animated) {
            int spriteIndex = stream.readInt();
            String spriteName = stream.readUTF();
            AnimatedSprite animatedSprite = new AnimatedSprite();
            animatedSprite.loadSprite(spriteName, spriteIndex);
            sprite = animatedSprite;
         } else {
            ImageSprite imageSprite = new ImageSprite();
            imageSprite.transform = stream.readByte();
            imageSprite.name = stream.readUTF();
            // Uses the inherited loadImage and takes the next pool byte, like the base images do.
            imageSprite.image = this.loadImage(imageSprite.name, this.bufferPool[0][this.imageIndex++]);
            sprite = imageSprite;
         }

         sprite.zOrder = i;
         sprite.posX = stream.readInt();
         sprite.posY = stream.readInt();
         sprite.width = stream.readInt();
         sprite.height = stream.readInt();
         stream.readShort();
         sprite.footHeight = stream.readShort();
         this.fixedSprites[i] = sprite;
      }

      int countB = stream.readInt();
      this.backSprites = new Sprite[countB];

      for(int i = 0; i < countB; ++i) {
         boolean animated = stream.readBoolean();
         Sprite sprite;
         if(animated) {
            int spriteIndex = stream.readInt();
            String spriteName = stream.readUTF();
            AnimatedSprite animatedSprite = new AnimatedSprite();
            animatedSprite.loadSprite(spriteName, spriteIndex);
            sprite = animatedSprite;
         } else {
            ImageSprite imageSprite = new ImageSprite();
            imageSprite.transform = stream.readByte();
            imageSprite.name = stream.readUTF();
            imageSprite.image = this.loadImage(imageSprite.name, this.bufferPool[0][this.imageIndex++]);
            sprite = imageSprite;
         }

         sprite.zOrder = i;
         sprite.posX = stream.readInt();
         sprite.posY = stream.readInt();
         sprite.width = stream.readInt();
         sprite.height = stream.readInt();
         stream.readShort();
         sprite.footHeight = stream.readShort();
         this.backSprites[i] = sprite;
      }

      int countC = stream.readInt();
      this.frontSprites = new Sprite[countC];

      for(int i = 0; i < countC; ++i) {
         boolean animated = stream.readBoolean();
         Sprite sprite;
         if(animated) {
            int spriteIndex = stream.readInt();
            String spriteName = stream.readUTF();
            AnimatedSprite animatedSprite = new AnimatedSprite();
            animatedSprite.loadSprite(spriteName, spriteIndex);
            sprite = animatedSprite;
         } else {
            ImageSprite imageSprite = new ImageSprite();
            imageSprite.transform = stream.readByte();
            imageSprite.name = stream.readUTF();
            imageSprite.image = this.loadImage(imageSprite.name, this.bufferPool[0][this.imageIndex++]);
            sprite = imageSprite;
         }

         sprite.zOrder = i;
         sprite.posX = stream.readInt();
         sprite.posY = stream.readInt();
         sprite.width = stream.readInt();
         sprite.height = stream.readInt();
         stream.readShort();
         sprite.footHeight = stream.readShort();
         this.frontSprites[i] = sprite;
      }
   }

   /**
    * Orders sprites by getBottom ascending, in place. It compares each slot with every later slot
    * and swaps them when the earlier one sits lower, so the cost is quadratic. For example,
    * bottoms 50, 20, 30 become 20, 50, 30 and then 20, 30, 50.
    */
   private static void sortByZ(Sprite[] sprites) {
      for(int i = 0; i < sprites.length; ++i) {
         for(int j = i + 1; j < sprites.length; ++j) {
            Sprite first = sprites[i];
            Sprite second = sprites[j];
            if(first.getBottom() > second.getBottom()) {
               sprites[i] = second;
               sprites[j] = first;
            }
         }
      }
   }

   /**
    * Appends sprite to group 0 (fixed), 1 (back) or 2 (front) by copying that group into an array
    * one longer, then stores the array in the field and sorts it by bottom edge. The field and the
    * sorted array are the same object, so the stored group ends up sorted. group must be 0, 1 or
    * 2.
    */
   public final void addObject(Sprite sprite, int group) {
      Sprite[] current = null;
      switch(group) {
      case 0:
         current = this.fixedSprites;
         break;
      case 1:
         current = this.backSprites;
         break;
      case 2:
         current = this.frontSprites;
         break;
      default:
         break;
      }

      Vector list = new Vector(current.length + 1);

      for(int i = 0; i < current.length; ++i) {
         list.addElement(current[i]);
      }

      list.addElement(sprite);
      Sprite[] updated = new Sprite[list.size()];
      list.copyInto(updated);
      switch(group) {
      case 0:
         this.fixedSprites = updated;
         break;
      case 1:
         this.backSprites = updated;
         break;
      case 2:
         this.frontSprites = updated;
         break;
      default:
         break;
      }

      sortByZ(updated);
   }

   /**
    * Paints one frame, with world positions shifted by the camera. The order of the calls below
    * decides what overlaps what, from the background colour at the back to the darkness overlay in
    * front.
    */
   public final void render(Graphics graphics) {
      graphics.setColor(this.backgroundColor);
      graphics.fillRect(0, 0, 320, 240);
      // Background animated tiles draw first, beneath the backdrop and the tiles.
      this.renderAnimations(graphics, true);
      if(this.backgroundSprite != null) {
         this.backgroundSprite.play(0, -1);
         this.backgroundSprite.draw(graphics, this.backgroundSprite.posX, this.backgroundSprite.posY);
      }

      // Fixed sprites receive (0, 0), rather than the camera position that the back and front
      // sprites receive.
      if(this.fixedSprites != null) {
         for(int i = 0; i < this.fixedSprites.length; ++i) {
            this.fixedSprites[i].draw(graphics, 0, 0);
         }
      }

      // Actors in mode 5 are drawn before the tile layers, so the tiles cover them.
      this.renderLayer(this.actors, graphics, 5);
      if(this.cameraX < 0) {
         this.cameraX = 0;
      }

      if(this.cameraX > this.mapPixelWidth - this.viewWidth) {
         this.cameraX = this.mapPixelWidth - this.viewWidth;
      }

      // Example: cameraX 40 with 16-pixel tiles gives columns 2 to (40 + 320) / 16 = 22 and
      // offsetX 8. Column 2 is then drawn at x -8, so partly visible edge columns are included.
      this.viewTileMinX = this.cameraX / tileSize;
      this.viewTileMinY = this.cameraY / tileSize;
      this.viewTileMaxX = (this.cameraX + this.viewWidth) / tileSize;
      this.viewTileMaxY = (this.cameraY + this.viewHeight) / tileSize;
      int offsetX = this.cameraX % tileSize;
      int offsetY = this.cameraY % tileSize;

      for(int layer = 0; layer < this.layerCount; ++layer) {
         // Rows and columns past the end of the grid are skipped, and the check against negative
         // indices covers a negative cameraY.
         for(int row = this.viewTileMinY; row <= this.viewTileMaxY && row < this.tileCountY; ++row) {
            for(int col = this.viewTileMinX; col <= this.viewTileMaxX && col < this.tileCountX; ++col) {
               if(col >= 0 && row >= 0 && this.tiles[layer][row][col] != null) {
                  int drawX = -offsetX + (col - this.viewTileMinX) * tileSize;
                  int drawY = -offsetY + (row - this.viewTileMinY) * tileSize;
                  this.tiles[layer][row][col].draw(graphics, drawX, drawY);
               }
            }
         }
      }

      // After the tiles come the trigger markers, the back sprites, the actors by mode in the
      // order 4, 3, 2, 7, 1, the front sprites and then the foreground animations.
      this.renderSprites(this.triggerMarkers, graphics);
      this.renderSprites(this.backSprites, graphics);
      this.renderLayer(this.actors, graphics, 4);
      this.renderLayer(this.actors, graphics, 3);
      this.renderLayer(this.actors, graphics, 2);
      this.renderLayer(this.actors, graphics, 7);
      this.renderLayer(this.actors, graphics, 1);
      this.renderSprites(this.frontSprites, graphics);
      this.renderAnimations(graphics, false);
      BackgroundLayers entityLayers = this.entities;

      // Visible background layers draw last among the world layers, and each receives the camera
      // position.
      for(int i = 0; i < entityLayers.layers.length; ++i) {
         if(entityLayers.layers[i].visible) {
            entityLayers.layers[i].draw(graphics, this.cameraX, this.cameraY);
         }
      }

      // On stage kind 1 with the bomb armed, selected item 13 tries to buy light. If the coin
      // count reaches the price in row 3, darkness turns off for this map and the spotlight
      // animation is released; otherwise a message containing that price is queued. This check
      // runs every frame while item 13 stays selected.
      if(currentStage == 1 && lightBombReady) {
         switch(GameData.selectedIndex) {
         case 13:
            if(SaveManager.getCoins() >= BananaPriceLoader.rows[3].count) {
               this.darknessActive = false;
               if(this.spotlightAnimation != null) {
                  this.spotlightAnimation.release();
                  this.spotlightAnimation = null;
               }
               break;
            }

            GameData.addMessage(new StringBuffer().append("\u60a8\u7684\u9999\u8549\u4e0d\u8db3").append(BananaPriceLoader.rows[3].count).append("\u4e2a\u4e0d\u80fd\u4f7f\u7528\u7167\u660e\u5f39.").toString());
            break;
         default:
            break;
         }

         // This branch uses spotlightSprite and spotlightAnimation, which exist only after a
         // stage-1 load and until the bomb succeeds.
         if(this.darknessActive) {
            this.spotlightSprite.play(0, -1);
            this.spotlightSprite.setPosition(this.context.player.spriteX, this.context.player.spriteY);
            this.spotlightSprite.drawRelative(graphics, this.cameraX, this.cameraY);
            // black out the screen except a 110x110 window around the spotlight
            graphics.setColor(0);
            // Four black rectangles leave a 110x110 hole around the spotlight centre, in screen
            // space. For centre (160, 120) they are a top band ending at y 65, a bottom band
            // starting at y 175, and side strips 105 pixels wide, left of x 105 and right of x
            // 215.
            int centerX = this.spotlightSprite.posX - this.cameraX;
            int centerY = this.spotlightSprite.posY - this.cameraY;
            graphics.fillRect(0, 0, 320, centerY - 55);
            graphics.fillRect(0, centerY + 55, 320, 240 - centerY - 55);
            graphics.fillRect(0, centerY - 55, centerX - 55, 110);
            graphics.fillRect(centerX + 55, centerY - 55, 320 - centerX - 55, 110);
            // The animation is drawn at the map point (160, 160) minus the camera, not around the
            // player.
            this.spotlightAnimation.play(24, -1);
            this.spotlightAnimation.render(graphics, 160 - this.cameraX, 240 - this.cameraY - 80);
         }
      }

   }

   /**
    * Disarms the light bomb for every TileMap until a stage-1 map loads again.
    */
   public static void clearLightBombFlag() {
      lightBombReady = false;
   }

   public static boolean isLightBombReady() {
      return lightBombReady;
   }

   /**
    * Draws only the actors of the given mode whose bounds meet the view rectangle, each at its map
    * position minus the camera.
    */
   private void renderLayer(SpriteList list, Graphics graphics, int mode) {
      for(Actor actor = list.head; actor != null; actor = actor.next) {
         if(actor.mode == mode && actor.intersects(this.cameraX, this.cameraY, this.viewWidth, this.viewHeight)) {
            actor.draw(graphics, actor.posX - this.cameraX, actor.posY - this.cameraY);
         }
      }

   }

   /**
    * A null group draws nothing, and each sprite receives the camera position.
    */
   private void renderSprites(Sprite[] sprites, Graphics graphics) {
      if(sprites != null) {
         for(int i = 0; i < sprites.length; ++i) {
            sprites[i].draw(graphics, this.cameraX, this.cameraY);
         }

      }
   }

   /**
    * Draws the animated tiles of one kind, background or foreground, and then moves them. Anchor
    * 20 is Graphics.TOP | Graphics.LEFT, and a tile is skipped unless part of it lies within the
    * 320x240 screen. Each axis counter advances on every call; when it reaches a nonzero delay it
    * resets and the tile moves one pixel, so delayX 3 moves a tile right one pixel every third
    * call. A delay of 0 freezes that axis, and since render calls this once per frame per kind,
    * speed follows the frame rate.
    */
   private void renderAnimations(Graphics graphics, boolean background) {
      if(this.animations != null) {
         for(int i = 0; i < this.animations.length; ++i) {
            if(this.animations[i].background == background) {
               AnimatedTile tile = this.animations[i];
               int drawX = tile.posX - tile.owner.cameraX;
               int drawY = tile.posY - tile.owner.cameraY;
               if(drawX + tile.image.getWidth() >= 0 && drawX <= 320 && drawY + tile.image.getHeight() >= 0 && drawY <= 240) {
                  graphics.drawImage(tile.image, drawX, drawY, 20);
               }

               ++tile.tickX;
               ++tile.tickY;
               if(tile.delayX != 0 && tile.tickX == tile.delayX) {
                  tile.tickX = 0;
                  tile.posX++;
               }

               if(tile.delayY != 0 && tile.tickY == tile.delayY) {
                  tile.tickY = 0;
                  tile.posY++;
               }

               // wrap around the map edges
               if(tile.posX + tile.image.getWidth() < 0) {
                  tile.posX = tile.owner.mapPixelWidth;
               } else if(tile.posX > tile.owner.mapPixelWidth) {
                  tile.posX = 0;
               }

               if(tile.posY + tile.image.getHeight() < 0) {
                  tile.posY = tile.owner.mapPixelHeight;
               } else if(tile.posY > tile.owner.mapPixelHeight) {
                  tile.posY = 0;
               }
            }
         }

      }
   }

   /**
    * Both getters return the current static size set by the last map load.
    */
   public static int getTileSize() {
      return tileSize;
   }

   public static int getDefaultTileSize() {
      return tileSize;
   }

   /**
    * Centres the view on the actor whose id is GameData.cameraTargetId, clamped to the map. It runs only
    * while needsCameraReset is set, then clears the flag. For example, an actor at x 100 gives
    * left 100 - 160 = -60, so cameraX becomes 0.
    */
   public final void updateCamera() {
      if(this.actors.head != null) {
         Actor target;
         if(this.needsCameraReset && (target = this.actors.findById(GameData.cameraTargetId)) != null) {
            int left = target.posX - (this.viewWidth >> 1) > 0?target.posX - (this.viewWidth >> 1):0;
            int top = target.posY - (this.viewHeight >> 1) > 0?target.posY - (this.viewHeight >> 1):0;
            // When the map is narrower than the view, for example 300 pixels wide, the bound 300 -
            // 320 = -20 wins, and the step below raises it to 0.
            int clampedX = left < this.mapPixelWidth - this.viewWidth?left:this.mapPixelWidth - this.viewWidth;
            int clampedY = top < this.mapPixelHeight - this.viewHeight?top:this.mapPixelHeight - this.viewHeight;
            this.cameraX = clampedX > 0?clampedX:0;
            this.cameraY = clampedY > 0?clampedY:0;
            this.needsCameraReset = false;
         }

      }
   }

   /**
    * Returns at the first trigger whose rectangle contains (x, y), copying its entry tile into
    * GameData and its label into zoneName, so later overlapping triggers are never reached. With
    * no hit, nothing changes.
    */
   public final boolean hitTrigger(int x, int y) {
      for(int i = 0; i < this.triggers.length; ++i) {
         StageInfo trigger = this.triggers[i];
         if(GameUtil.pointInRect(x, y, trigger.x, trigger.y, trigger.width, trigger.height)) {
            GameData.entryTileX = trigger.entryTileX;
            GameData.entryTileY = trigger.entryTileY;
            this.zoneName = trigger.label;
            return true;
         }
      }

      return false;
   }

   public final void onClick(int x, int y) {
   }

   /**
    * Runs each event of type 1 in eventList once against the owning scene. loadMap calls it after
    * the camera is placed.
    */
   private void fireEvents() {
      for(int i = 0; i < this.eventList.size(); ++i) {
         ScriptTrigger trigger;
         if((trigger = (ScriptTrigger)this.eventList.elementAt(i)).type == 1) {
            trigger.trigger(this.context);
         }
      }

   }

   /**
    * Skipped when the save state for stageNumber is 0. Otherwise actors in mode 4 are cast to
    * Pickup, so every mode-4 actor must be one, and those of kind 3 or 4 are hidden. It runs after
    * loadMap has added all actors.
    */
   private void updateSpecialFlags() {
      if(SaveManager.levelStates[this.stageNumber] == 0) {
         return;
      }

      for(Actor actor = this.actors.head; actor != null; actor = actor.next) {
         Pickup pickup;
         if(actor.mode == 4 && ((pickup = (Pickup)actor).kind == 3 || pickup.kind == 4)) {
            actor.visible = false;
         }
      }

   }

}
