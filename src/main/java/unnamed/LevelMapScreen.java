/*
 * Runs the world map: a cursor moves over level nodes, the node under it is selected with its
 * name, info text and boss art, and confirming starts that level or, for node 0, the story scene.
 * load builds the sprites and the node table, then places the cursor. Each update repeats a held
 * direction key, hit-tests the cursor against visible nodes and sets the selection flags. paint
 * reads those flags and GameState to draw icons, the dotted trails to newly unlocked nodes, the
 * bottom panel and the questions. keyPressed moves the cursor and steps through the start and exit
 * questions. load must run before paint or update, which index nodePositions and use the sprites;
 * unload nulls them again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 大地图
public final class LevelMapScreen extends BaseScreen {
    
    private AnimSprite backgroundSprite;  // 背景
    
    private AnimSprite selectSprite;  // 游标
    
    private AnimSprite levelNameSprite;  // 关卡名称
    
    private AnimSprite pointSprite;  // 结点选中效果
    
    /**
     * Filled by initNodePositions; x and y are offsets from originX/originY to the top-left of a
     * 16-pixel icon, so code adds 8 to reach its centre.
     */
    private int[][] nodePositions;  // 结点数据：x坐标, y坐标, 类型
    
    private int originX;  // 地图原点x坐标

    private int originY;  // 地图原点y坐标

    private int mapWidth;  // 可移动范围宽度
    
    private int mapHeight;     // 可移动范围高度

    private int scrollOffset; // 横向滚动偏移
    
	private boolean nodeSelected; // 是否选中结点
	
	/**
	 * Set when a direction key is pressed with no dialog open and cleared on key or pointer
	 * release; while true, update replays lastKey and does not snap the cursor onto a node.
	 */
	private boolean cursorMoving;
	
	private int lastKey; // 最后一次按键
	
	private int selectedNode; // 选中的结点索引
	
    private AnimSprite bossSprite;  // BOSS背景
    
    private int cursorX;    // 游标x坐标
	private int cursorY;    // 游标y坐标
	
	private int bossSlideX;    // BOSS页面滑入偏移
	
	private int pulseFrame;   // 脉冲特效当前帧数
	private Image mapImage;          // 地图图标图片
    private Image hiddenStageIcon;   // 隐藏关卡图标
	
	/**
	 * True once the step count, per-step deltas and directions of the trail to
	 * GameState.pendingUnlock are computed; load clears it so the next paint recomputes them.
	 */
	private boolean pathReady;
    private int stepCount;     // 移动步数
    private int stepDeltaX;    // 每步x坐标增量
    private int stepDeltaY;    // 每步y坐标增量
    private int stepIndex;     // 当前步进索引
    private int stepDirX;      // x方向 (1 或 -1)
    private int stepDirY;      // y方向 (1 或 -1)
    
	/**
	 * Same trail state as the block above, kept apart for the trail to GameState.secondUnlock so
	 * both trails can animate together.
	 */
	private boolean pathReadyAlt;
    private int stepCountAlt;
    private int stepDeltaXAlt;
    private int stepDeltaYAlt;
    private int stepIndexAlt;
    private int stepDirXAlt;
    private int stepDirYAlt;
	
	private int panelHeight;    // 下方对话底板高度

	private Image[] bossImages;     // BOSS图片

    private boolean infoOpen;        // 信息打开状态
    
    private boolean startNodeSelected; // 起始结点被选中
    
    private boolean dialogOpen;     // 对话框打开状态
    
    /**
     * Set together with dialogOpen by the -7 key; while set, the confirm keys leave the map and
     * the direction keys stay blocked through dialogOpen.
     */
    private boolean exitConfirmOpen;
    
    /**
     * Created after the try block in load, so it exists even if resource loading threw; it draws
     * the level text in the bottom panel and the exit question.
     */
    private DialogBox textPanel;
    
	/**
	 * Only sets defaults; the bounds, panel height and node table are replaced in load and
	 * initNodePositions, so nothing can be drawn until load has run.
	 */
	public LevelMapScreen(GameMain game) {
        super(game);
        hiddenStageIcon = null;
        textPanel = null;
        backgroundSprite = null;
        selectSprite = null;
        levelNameSprite = null;
        pointSprite = null;
        nodePositions = null;
        originX = 30;
        originY = 35;
        mapWidth = 185;
        mapHeight = 215;
        scrollOffset = 0;
        mapImage = null;
        nodeSelected = false;
        cursorMoving = false;
        infoOpen = false;
        startNodeSelected = false;
        dialogOpen = false;
        exitConfirmOpen = false;
        lastKey = 0;
        selectedNode = 0;
        bossSprite = null;
        cursorX = 0;
        cursorY = 0;
        panelHeight = 50;
        bossImages = null;
        bossSlideX = 0;
        pulseFrame = 0;
        pathReady = false;
        stepCount = 0;
        stepDeltaX = 0;
        stepDeltaY = 0;
        stepIndex = 0;
        stepDirX = 1;
        stepDirY = 1;
        
    	pathReadyAlt = false;
		stepCountAlt = 0;
		stepDeltaXAlt = 0;
		stepDeltaYAlt = 0;
		stepIndexAlt = 0;
		stepDirXAlt = 1;
		stepDirYAlt = 1;
    }

    /**
     * Each loadingBar.step advances the shared loading bar between loads, and finish closes it. An
     * exception in the resource block is printed and loading goes on, leaving the later sprites or
     * images null.
     */
    public final void load() {
        try {
            // Must come first: the cursor placement below indexes nodePositions, and this call
            // also sets panelHeight to 38.
            initNodePositions();  // 结点位置信息
            game.currentScreen.loadingBar.step();
            backgroundSprite = new AnimSprite(ResourceLoader.load("/levelmap/BackGround.anu", false, this), 160, 240);
            // Animation 0 is the normal backdrop; update switches to 1 while a boss node is
            // selected.
            backgroundSprite.setAnimation(0x00);  // 背景动画
            backgroundSprite.loopCount = -1;
            
            game.currentScreen.loadingBar.step();
            selectSprite = new AnimSprite(ResourceLoader.load("/levelmap/select.anu", false, this), 160, 120);
            selectSprite.setAnimation(0);
            // paint restores animation 0 and loopCount -1 whenever this sprite reports it is no
            // longer playing.
            selectSprite.loopCount = -1;
            
            game.currentScreen.loadingBar.step();
            pointSprite = new AnimSprite(ResourceLoader.load("/levelmap/newPoint.anu", true, this), 160, 120);
            pointSprite.setAnimation(0);
            pointSprite.loopCount = -1;
            
            game.currentScreen.loadingBar.step();
            levelNameSprite = new AnimSprite(ResourceLoader.load("/levelmap/levelname.anu", false, this), 160, 120);
            levelNameSprite.setAnimation(0);
            levelNameSprite.loopCount = -1;
            
            game.currentScreen.loadingBar.step();
            bossSprite = new AnimSprite(ResourceLoader.load("/levelmap/BossBG.anu", false, this), 160, 120);  // BOSS动画
            bossSprite.setAnimation(0);
            bossSprite.loopCount = -1;
            
            game.currentScreen.loadingBar.step();
            mapImage = GraphicsUtil.loadImage("/levelmap/UI_map1.png");
            
            hiddenStageIcon = GraphicsUtil.loadImage("/menu/Icon_HiddenStage.png");
            
            game.currentScreen.loadingBar.step();
            
            // Order matters: paint shows entry 0 for node 2, 1 for node 7, 2 for node 11, 3 for
            // node 16 and 4 for node 19, and uses entry 0's width for every boss slide.
            bossImages = new Image[]{
                GraphicsUtil.loadImage("/levelmap/B_bajie.png"),
                GraphicsUtil.loadImage("/levelmap/B_baigujing.png"),
                GraphicsUtil.loadImage("/levelmap/B_honghaier.png"),
                GraphicsUtil.loadImage("/levelmap/B_niumowang.png"),
                GraphicsUtil.loadImage("/levelmap/B_rulai.png")};
            
            game.currentScreen.loadingBar.step();
            MusicPlayer.getInstance().prepare("/music/bigmap.mid");
            game.currentScreen.loadingBar.step();
        } catch (Exception e) {
            e.printStackTrace();
        } 

        game.currentScreen.loadingBar.step();
        textPanel = new DialogBox(game);
        game.currentScreen.loadingBar.step();
        
        // Overrides the constructor's bounds; these values set the cursor clamping in keyPressed
        // and the panel position at originY + mapHeight.
        originX = 72;
        mapWidth = 180;
        originY = 28;
        mapHeight = 170;

        // The cursor starts at the centre of the second new node if there is one, else the first,
        // else the current stage. Example: nothing pending and stage 4, node {105,140}, gives
        // (72+105+8, 28+140+8) = (185, 176).
        if (GameState.secondUnlock != -1) {
            cursorX = originX + nodePositions[GameState.secondUnlock][0] + 8;
            cursorY = originY + nodePositions[GameState.secondUnlock][1] + 8;
        } else if (GameState.pendingUnlock != -1) {
            cursorX = originX + nodePositions[GameState.pendingUnlock][0] + 8;
            cursorY = originY + nodePositions[GameState.pendingUnlock][1] + 8;
        } else {
            cursorX = originX + nodePositions[GameState.stage][0] + 8;
            cursorY = originY + nodePositions[GameState.stage][1] + 8;
        }
        game.currentScreen.loadingBar.step();
        
        // Clearing both flags makes paint recompute the trail steps from the current GameState
        // unlock indices.
        pathReady = false;
        pathReadyAlt = false;
        game.currentScreen.loadingBar.step();
        game.currentScreen.loadingBar.finish();
    }

    /**
     * Draws in layers: background, markers on new nodes, node icons, trails, cursor, then the
     * selected node's name, boss art and panel, and last the exit question or soft keys.
     * drawNodeIcon and the trail dots narrow the clip, so later layers call GraphicsUtil.resetClip
     * first.
     */
    public final void paint(Graphics g) {
        GraphicsUtil.resetClip(g);
        backgroundSprite.draw(g, 160, 240);  // 绘制背景

        // A new boss node gets no marker here; the node loop lifts its icon by pulseFrame instead.
        if (GameState.pendingUnlock != -1 && nodePositions[GameState.pendingUnlock][2] != 3)  // 新开启结点
        {
			GraphicsUtil.resetClip(g);
            pointSprite.draw(g, originX + nodePositions[GameState.pendingUnlock][0] - scrollOffset + 8, originY + nodePositions[GameState.pendingUnlock][1] + 8);
            pointSprite.nextFrame();
            if (!pointSprite.playing) {
                pointSprite.setAnimation(0);
				pointSprite.loopCount = -1;
            }
        }
		
		if (GameState.secondUnlock != -1)  // 第二个新开启结点
        {
			GraphicsUtil.resetClip(g);
            pointSprite.draw(g, originX + nodePositions[GameState.secondUnlock][0] - scrollOffset + 8, originY + nodePositions[GameState.secondUnlock][1] + 8);
            pointSprite.nextFrame();
            if (!pointSprite.playing) {
                pointSprite.setAnimation(0);
				pointSprite.loopCount = -1;
            }
        }
        
        // 脉冲特效累加
        if (pulseFrame >= 5) {
            // pulseFrame runs 1, 2, 3, 4, 5, 0 over six paints, so a new boss icon rises 0 to 5
            // pixels.
            pulseFrame = 0;
        } else {
            pulseFrame++;
        }
		
        for (int i = 0; i < nodePositions.length; i++) {
            // levelFlags[i][1] gates visibility and [i][0] the cleared state; a boss that is not
            // new is drawn only while not cleared.
            if (GameState.levelFlags[i][1]) {
                // Type 1 (node 0) and type 0 take the default case and show the passed or
                // not-passed icon by flag [0].
                switch (nodePositions[i][2]) {
                    case 2: // 隐藏关卡
                        drawNodeIcon(g, (byte) 2, originX + nodePositions[i][0] - scrollOffset, originY + nodePositions[i][1]);
                        break;
                        
                    case 3: // BOSS
                        if (GameState.pendingUnlock == i) {
                            drawNodeIcon(g, (byte) 3, originX + nodePositions[i][0] - scrollOffset, originY + nodePositions[i][1] - pulseFrame);
                        } else {
                            if (!GameState.levelFlags[i][0]) {
                                drawNodeIcon(g, (byte) 3, originX + nodePositions[i][0] - scrollOffset, originY + nodePositions[i][1]);
                            }
                        }
                        break;

                    default:
                        if (GameState.levelFlags[i][0]) {
                            drawNodeIcon(g, (byte) 1, originX + nodePositions[i][0] - scrollOffset, originY + nodePositions[i][1]);
                        } else {
							drawNodeIcon(g, (byte) 0, originX + nodePositions[i][0] - scrollOffset, originY + nodePositions[i][1]);
                        }
                        break;
                }
            } 
        }
		
		if (GameState.pendingUnlock != -1) {
            int sourceNode = GameState.pendingUnlockSource;
			// The first paint with an unlock only computes the steps and draws no dots; later
			// paints draw them.
			if (!pathReady) {
                pathReady = true;
                
                // X轴方向判断
                int deltaX = nodePositions[GameState.pendingUnlock][0] - nodePositions[sourceNode][0];
                if (deltaX < 0)
                {
                    stepDirX = -1;
                    // Leftward gap runs from the target icon's right edge to the source's left
                    // edge: source node 7 at x 140 and target node 8 at x 108 give 140 - (108 +
                    // 16) = 16.
                    deltaX = nodePositions[sourceNode][0] - (nodePositions[GameState.pendingUnlock][0] + 16);
                    if (deltaX < 0)
                        deltaX = nodePositions[sourceNode][0] - nodePositions[GameState.pendingUnlock][0];//更改X轴坐标
                } else {
                    stepDirX = 1;
                    // Rightward gap runs from the source icon's right edge to the target's left
                    // edge: node 0 at x 12 to node 1 at x 41 gives 41 - 28 = 13. If the icons
                    // overlap in x the gap is negative and the plain x difference is used.
                    deltaX = nodePositions[GameState.pendingUnlock][0] - (nodePositions[sourceNode][0] + 16);
                    if (deltaX < 0)
                        deltaX = nodePositions[GameState.pendingUnlock][0] - nodePositions[sourceNode][0];//更改X轴坐标
                }
                
                // Y轴方向判断（目标Y - 源Y取绝对值）
                int deltaY = (nodePositions[GameState.pendingUnlock][1] + 8) - (nodePositions[sourceNode][1] + 8);
                if (deltaY < 0)
                {
                    stepDirY = -1;
                    deltaY = -deltaY;
                }
                else
                {
                    stepDirY = 1;
                }
                
                // 计算步进参数
                stepCount = deltaX / 8;  // 默认8像素每步
                // Dots are spaced about 8 px along x; a count of 1 or less falls back to the y
                // gap, and 2 is the floor when that is 0. Node 0 to 1: 13/8 = 1, then 5/8 = 0, so
                // 2 steps with deltas 13/2 = 6 and 5/2 = 2. Node 7 to 8: 16/8 = 2 steps, deltas 8
                // and 2.
                if (stepCount <= 1)
                {
                    stepCount = deltaY / 8;
                    if (stepCount <= 0)
                    {
                        stepCount = 2;  // 距离不足时取2步
                    }
                }
                
                stepDeltaX = deltaX / stepCount;  // 每步X增量
                stepDeltaY = deltaY / stepCount;  // 每步Y增量
            } else {
                // stepIndex climbs by 2 per paint up to stepCount * 2, then drops to 0, so the
                // trail grows a dot per paint and restarts empty; with 2 steps it runs 2, 4, 0, 2.
                if (stepIndex >= stepCount * 2) {
                    // 重置步进索引
                    stepIndex = 0;
                }
                else {
                    stepIndex += 2;  // 每次步进2个单位
                }
                
                // i / 2 is the dot number, so i of 0 and 1 both draw dot 0; stepIndex 4 draws dots
                // 0 and 1.
                for (int i = 0; i < stepIndex; i++) {
                    switch (stepDirX) {
						case 1:  // 向右移动
							// A 5x5 clip at the dot, with mapImage drawn 60 px left and 18 px up
							// (anchor TOP|LEFT), shows the atlas area at (60, 18) as the dot;
							// rightward trails start at the source icon's right edge (+16).
							g.setClip(originX + nodePositions[sourceNode][0] - scrollOffset + 16 + i / 2 * stepDeltaX * stepDirX, originY + nodePositions[sourceNode][1]+ 8 + i / 2 * stepDeltaY * stepDirY, 5, 5);
							g.drawImage(mapImage, originX + nodePositions[sourceNode][0] - scrollOffset + 16 + i / 2 * stepDeltaX * stepDirX - 60, originY + nodePositions[sourceNode][1] + 8 + i / 2 * stepDeltaY * stepDirY - 18, 0x14);
							break;
                        
                        case -1: // 向左移动
							// Leftward trails start at the source icon's left edge, and stepDirX
							// of -1 moves each later dot further left.
							g.setClip(originX + nodePositions[sourceNode][0] - scrollOffset + i / 2 * stepDeltaX * stepDirX, originY + nodePositions[sourceNode][1]+ 8 + i / 2 * stepDeltaY * stepDirY, 5, 5);
							g.drawImage(mapImage, originX + nodePositions[sourceNode][0] - scrollOffset + i / 2 * stepDeltaX * stepDirX - 60, originY + nodePositions[sourceNode][1] + 8 + i / 2 * stepDeltaY * stepDirY - 18, 0x14);
							break;
                    }
                }
            }	
        }
        
        if (GameState.secondUnlock != -1) {
            int sourceNode = GameState.secondUnlockSource;
			if (!pathReadyAlt) {
                pathReadyAlt = true;
                
                // X轴方向判断
                int deltaX = nodePositions[GameState.secondUnlock][0] - nodePositions[sourceNode][0];
                if (deltaX < 0)
                {
                    stepDirXAlt = -1;
                    deltaX = nodePositions[sourceNode][0] - (nodePositions[GameState.secondUnlock][0] + 16);
                    if (deltaX < 0)
                        deltaX = nodePositions[sourceNode][0] - nodePositions[GameState.secondUnlock][0];//更改X轴坐标
                } else {
                    stepDirXAlt = 1;
                    deltaX = nodePositions[GameState.secondUnlock][0] - (nodePositions[sourceNode][0] + 16);
                    if (deltaX < 0)
                        deltaX = nodePositions[GameState.secondUnlock][0] - nodePositions[sourceNode][0];//更改X轴坐标
                }
                
                // Y轴方向判断（目标Y - 源Y取绝对值）
                int deltaY = (nodePositions[GameState.secondUnlock][1] + 8) - (nodePositions[sourceNode][1] + 8);
                if (deltaY < 0)
                {
                    stepDirYAlt = -1;
                    deltaY = -deltaY;
                }
                else
                {
                    stepDirYAlt = 1;
                }
                
                // 计算步进参数
                stepCountAlt = deltaX / 8;  // 默认8像素每步
                // Same as the first trail, except the floor of 2 applies whenever the y-based
                // count is 1 or less.
                if (stepCountAlt <= 1)
                {
                    stepCountAlt = deltaY / 8;
                    if (stepCountAlt <= 1)
                    {
                        stepCountAlt = 2;  // 最小2步
                    }
                }
                
                stepDeltaXAlt = deltaX / stepCountAlt;  // 每步X增量
                stepDeltaYAlt = deltaY / stepCountAlt;  // 每步Y增量
            } else {
                // Each trail keeps its own counter, so the two animate independently.
                if (stepIndexAlt >= stepCountAlt * 2) {
                    // 重置步进索引
                    stepIndexAlt = 0;
                }
                else {
                    stepIndexAlt += 2;  // 每次步进2个单位
                }
                
                for (int i = 0; i < stepIndexAlt; i++) {
                    switch (stepDirXAlt) {
						case 1:  // 向右移动
							g.setClip(originX + nodePositions[sourceNode][0] - scrollOffset + 16 + i / 2 * stepDeltaXAlt * stepDirXAlt, originY + nodePositions[sourceNode][1]+ 8 + i / 2 * stepDeltaYAlt * stepDirYAlt, 5, 5);
							g.drawImage(mapImage, originX + nodePositions[sourceNode][0] - scrollOffset + 16 + i / 2 * stepDeltaXAlt * stepDirXAlt - 60, originY + nodePositions[sourceNode][1] + 8 + i / 2 * stepDeltaYAlt * stepDirYAlt - 18, 0x14);
							break;
                        
                        case -1: // 向左移动
							g.setClip(originX + nodePositions[sourceNode][0] - scrollOffset + i / 2 * stepDeltaXAlt * stepDirXAlt, originY + nodePositions[sourceNode][1]+ 8 + i / 2 * stepDeltaYAlt * stepDirYAlt, 5, 5);
							g.drawImage(mapImage, originX + nodePositions[sourceNode][0] - scrollOffset + i / 2 * stepDeltaXAlt * stepDirXAlt - 60, originY + nodePositions[sourceNode][1] + 8 + i / 2 * stepDeltaYAlt * stepDirYAlt - 18, 0x14);
							break;
                    }
                }
            }	
        }

        // 游标移动
        GraphicsUtil.resetClip(g);
        // Drawn after the nodes and trails so the cursor stays on top.
        selectSprite.draw(g, this.cursorX - scrollOffset, cursorY);
        selectSprite.nextFrame();
        if (!selectSprite.playing) {
            selectSprite.setAnimation(0);
            selectSprite.loopCount = -1;
        }
        
        // Everything here depends on update having found a visible node under the cursor.
        if (nodeSelected) {
            GraphicsUtil.resetClip(g);
            // update sets this sprite's animation to the selected node index.
            levelNameSprite.draw(g, 0xa0, 26);  // 关卡名称显示

            if (nodePositions[selectedNode][2] == 2) {
                // Right-aligned 5 px plus 68 px in from the 320-pixel edge, so a 20-pixel icon
                // lands at x 227.
                g.drawImage(hiddenStageIcon, 320 - hiddenStageIcon.getWidth()  - 5 - 68, 11, 0x14);
            }

            // Boss滑入动画
            if ((scrollOffset > 0) || (nodePositions[selectedNode][2] == 3)) {  // 选中BOSS
                // Grows 20 px per paint up to the width of bossImages[0]; update resets it to 0
                // while nothing is selected, so the portrait slides in again on each boss
                // selection. A 100-pixel image is fully in after 5 paints.
                bossSlideX += 0x14;  // 每帧滑入距离
                
                if (bossSlideX >= bossImages[0].getWidth()) {
                    bossSlideX = bossImages[0].getWidth();
                }
                
                // The x of 320 + half the width + 10 - bossSlideX moves the backdrop in step with
                // the portrait.
                bossSprite.draw(g, 320 + (bossImages[0].getWidth() >> 1) + 10 - bossSlideX, originY + mapHeight);
                bossSprite.nextFrame();
                
                if (!bossSprite.playing) {
                    bossSprite.setAnimation(0);
                    bossSprite.loopCount = -1;
                }

                // BOSS图标
                switch (selectedNode) {
                    case 2: // 八戒
                        g.drawImage(bossImages[0], 320 - bossSlideX, originY + mapHeight - bossImages[0].getHeight(), 0x14);
                        break;
                        
                    case 7: // 白骨精
                        g.drawImage(bossImages[1], 320 - bossSlideX, originY + mapHeight - bossImages[1].getHeight(), 0x14);
                        break;
                        
                    case 11: // 红孩儿
                        g.drawImage(bossImages[2], 320 - bossSlideX + 20, originY + mapHeight - bossImages[2].getHeight(), 0x14);
                        break;
                        
                    case 16: // 牛魔王
                        g.drawImage(bossImages[3], 320 - bossSlideX, originY + mapHeight - bossImages[3].getHeight(), 0x14);
                        break;
                        
                    case 19: //如来
                        g.drawImage(bossImages[4], 320 - bossSlideX + 15, originY + mapHeight - bossImages[4].getHeight(), 0x14);
                        break;
                }
            }

            // 绘制对话框
            DialogBox.drawBox(g, 0, originY + mapHeight, 320, panelHeight);
            
            // update sets infoOpen for a node whose flag [0] is false; such a node shows a notice
            // instead of its title, and the confirm keys ignore it.
            if (infoOpen) {  // 绘制关卡信息对话框
                int textY = originY + mapHeight + 5;
                String infoText = null;
                
                switch (nodePositions[selectedNode][2]) {
                    default:  // 普通关卡等
                        // Drawn in red at x 160 and the panel's vertical middle.
                        FontUtil.drawString(g, GameMain.langStrings[0x35], 0xff0000, 0xa0, originY + mapHeight + panelHeight / 2, 3);
						break;
                        
                    case 2:  // 隐藏关卡
                        int hiddenIndex = 0;
                        // Case labels are the type-2 node indexes, mapped to five consecutive
                        // entries from 0x81; any other index uses entry 0.
                        switch (selectedNode) {
                            case 3:
                                hiddenIndex = 0;
                                break;
                            case 9:
                                hiddenIndex = 1;
                                break;
                            case 12:
                                hiddenIndex = 2;
                                break;
                            case 15:
                                hiddenIndex = 3;
                                break;
                            case 18:
                                hiddenIndex = 4;
                                break;
                        }
                        infoText = GameMain.langStrings[(0x81 + hiddenIndex)];
                        textPanel.drawText(g, infoText, -1, 5, textY, 0x136, panelHeight - 10);
                        break;
                        
                    case 3:  // BOSS
                        // A boss shows its title with the same notice appended in parentheses.
                        infoText = GameMain.langStrings[(0x65 + selectedNode)] + "("+GameMain.langStrings[0x35]+")";
                        textPanel.drawText(g, infoText, -1, 5, textY, 0x136, panelHeight - 10);
                        break;
                }
            } else {  // 绘制关卡名称及确认框
                int textY = originY + mapHeight + 5;
                // Titles are consecutive from 0x65 by node index, so 20 nodes use entries 0x65 to
                // 0x78.
                String title = GameMain.langStrings[(0x65 + selectedNode)];
                
                textPanel.drawText(g, title, -1, 5, textY, 0x136, panelHeight - 10);
                
				if (dialogOpen) {
                    // Start node asks question 54, other nodes question 52; the screen is shaded
                    // and the box is two text lines tall around y 120.
                    if (startNodeSelected) {
						
						GraphicsUtil.shadeRect(g,0,0,320, 240);
						DialogBox.drawBox(g, 0, 120 - FontUtil.lineHeight(), 320, FontUtil.lineHeight() * 2);
						
						FontUtil.drawString(g, GameMain.langStrings[54], -1, 160, 120, 3);
						
						ButtonRenderer.drawDefaultSoftKeys(g, 0, true,(byte)1, true, (byte)3);
						
					} else {
						// While the exit question is open it takes this place and is drawn below
						// through textPanel.draw.
						if(!exitConfirmOpen){
							GraphicsUtil.shadeRect(g,0,0,320, 240);
							DialogBox.drawBox(g, 0, 120 - FontUtil.lineHeight(), 320, FontUtil.lineHeight() * 2);
						
							FontUtil.drawString(g, GameMain.langStrings[52], -1, 160, 120, 3);
							
							ButtonRenderer.drawDefaultSoftKeys(g, 0, true,(byte)1, true, (byte)3);
						}
					}
                } else {
                    ButtonRenderer.drawDefaultSoftKeys(g, 255, true,(byte)8, true, (byte)3);
                }
            }
        }//nodeSelected
		
		// The exit question text is strings 26 and 23 joined.
		if(exitConfirmOpen)
		{
			textPanel.draw(g, false, GameMain.langStrings[26] + GameMain.langStrings[23],0,true,(byte)1, true, (byte)2);
		}else
		{
			ButtonRenderer.drawDefaultSoftKeys(g, 255, false,(byte)8, true, (byte)3);
		}
    }

    public final void pointerPressed(int x, int y) {
    } //pointerPressed

    /**
     * Releasing the pointer stops a held-key cursor move, as keyReleased does.
     */
    public final void pointerReleased(int x, int y) {
        cursorMoving = false;
	} //pointerReleased

    /**
     * update also calls this with lastKey while cursorMoving is set, so the direction branches run
     * once per update for a held key.
     */
    public final void keyPressed(int key) {
		// After a suspension the first key only resumes the music and is otherwise swallowed.
		if (MenuScreen.suspended) {
            MenuScreen.suspended = false;
            MusicPlayer.getInstance().replay();
            return;
        }
        
        // Stored before the switch so update can repeat it, even for keys the switch ignores.
        lastKey = key;
		
		switch (key) {
            case -7:
                // An open start question is only closed; otherwise the exit question toggles.
                if (nodeSelected && !infoOpen) {  // 关闭文本框
                    // Closing the start question here leaves exitConfirmOpen false, so reaching
                    // the exit question needs a second -7.
                    if (dialogOpen && !exitConfirmOpen) {
                        dialogOpen = false;
                        break;
                    }
                }
				
				if(exitConfirmOpen)
				{
					dialogOpen = false;
					exitConfirmOpen = false;
				}else
				{
					// dialogOpen is set with the exit flag because the direction branches test
					// only dialogOpen; this freezes the cursor while the exit question shows.
					dialogOpen = true;
					exitConfirmOpen = true;

					textPanel.open();
				}
				break;
				
            case -6:
            case -5:
            case 0x67:
				// The exit question wins over starting a level, so confirming it calls switchScene
				// with 1 and 0.
				if(exitConfirmOpen)
				{
					game.currentScreen.switchScene((byte)1, (byte)0, false, false);
					return;
				}
				
                if (nodeSelected && !infoOpen) {
                    if (dialogOpen) {  // 开始游戏
                        // The first confirm only opens the dialog; the second starts the level.
                        // Node 0 (startNodeSelected) goes to the story screen in mode 0 instead of
                        // setting GameState.stage.
                        if (startNodeSelected) {
                            VillageScene2.mode = 0;
                            game.currentScreen.switchScene((byte)1, (byte)2, false, true);
                            return;
                        }
						
                        // Stored before the switch; the next load places the cursor on it when no
                        // unlock is pending.
                        GameState.stage = selectedNode;
                        game.currentScreen.switchScene((byte)1, (byte)3, false, true);
						return;
                    } else {
                        dialogOpen = true;
                    }
                }
                break;
				
            case -4:
            case 0x68:
                if (!dialogOpen) {
					cursorMoving = true;
                    // Each press moves 5 px; after load x stays within 72 to 247 (originX to
                    // originX + mapWidth - 5).
                    cursorX += 5;
					if (cursorX >= originX + mapWidth-5)
						cursorX = originX + mapWidth-5;
                }
                break;
				
            case -3:
            case 0x66:
                if (!dialogOpen) {
					cursorMoving = true;
                    cursorX -= 5;
					if (cursorX <= originX)
						cursorX = originX;
                }
                break;
				
            case -2:
            case 0x62:
                if (!dialogOpen) {
					cursorMoving = true;
                    // After load y stays within 28 to 193.
                    cursorY += 5;
					if (cursorY >= originY+mapHeight-5)
						cursorY = originY+mapHeight-5;
                }
                break;
				
            case -1:
            case 0x74: 
                if (!dialogOpen) {
					cursorMoving = true;
                    cursorY -= 5;
					if (cursorY <= originY)
						cursorY = originY;
                }
                break;
        }
	} //keyPressed

    public final void keyReleased(int keyCode) {
        cursorMoving = false;
    } //keyReleased

    /**
     * Order: music check, held-key repeat, question box growth, then the hit test that sets the
     * flags paint reads.
     */
    public final void update() {
        MusicPlayer.getInstance().restartIfNotPlaying();
		
		// While a direction is held, update re-sends the last key each frame, giving continuous
		// cursor motion until key or pointer release clears cursorMoving.
		if (cursorMoving) {
            keyPressed(lastKey);
        }
        // Every frame, so an opened question box grows to full size.
        textPanel.update();
		
        for (int i = 0; i < nodePositions.length; i++) {
            // The first visible node whose 26x26 box, starting 5 px above and left of its icon,
            // contains the cursor wins and ends the loop. Every node tested before it runs the
            // else branch, so with no hit the selection, info and start flags, scroll and
            // background are all reset.
            if (GameState.levelFlags[i][1] && Collision.intersects(cursorX, cursorY, originX + nodePositions[i][0] - 5, originY + nodePositions[i][1] - 5, 26, 26)) {
                selectedNode = i;
				nodeSelected = true;
				levelNameSprite.setAnimation(i);
				// Snapping only while not moving lets a held key carry the cursor past nodes; on
				// release it jumps to the icon centre, e.g. node 2 at (70,130) gives (150,166).
				if (!cursorMoving) {
					cursorX = originX + nodePositions[i][0] + 8;
					cursorY = originY + nodePositions[i][1] + 8;
				}
				
                if (nodePositions[i][2] == 3) {  // BOSS
                    // Earlier nodes in the loop already set animation 0, so this value is the one
                    // left for the frame.
                    backgroundSprite.setAnimation(0x01);
                }
                break;
            } else {
                nodeSelected = false;
                infoOpen = false;
                startNodeSelected = false;
                scrollOffset = 0;
                backgroundSprite.setAnimation(0x00);
            }
        }

        // Checks run in order and return early: flag [0] false opens the info view, flag [1] false
        // drops the selection, and node 0 becomes the start node.
        if (nodeSelected) {
            if (!GameState.levelFlags[selectedNode][0]) {
                infoOpen = true;
                return;
            }
            if (!GameState.levelFlags[selectedNode][1]) {
                nodeSelected = false;
                return;
            }
			if (selectedNode == 0) {  // 起始结点
			    backgroundSprite.setAnimation(0x00);
                scrollOffset = 0;
                infoOpen = false;
                startNodeSelected = true;
                return;
            }
        } else {
			// Makes the boss portrait slide in from the right edge again on the next selection.
			bossSlideX = 0;
		}
    }//update

    /**
     * Drops the node table, sprites and images so load must run again before paint or update; also
     * calls ResourceLoader.clear and stops the music.
     */
    public final void unload() {
        nodePositions = null;
        textPanel = null;
        hiddenStageIcon = null;

        backgroundSprite = null;
        selectSprite = null;
        levelNameSprite = null;
        pointSprite = null;
        mapImage = null;
        bossSprite = null;

        bossImages = null;
        
        ResourceLoader.clear();

        MusicPlayer.getInstance().stop();
        System.gc();
    }//unload

    public final void pause() {
        // update calls restartIfNotPlaying on each run, and keyPressed calls replay after a
        // suspension.
        MusicPlayer.getInstance().closePlayer();
    }//pause

	// 图标绘制
    private void drawNodeIcon(Graphics g, byte iconType, int x, int y) {
        // All icons come from the mapImage atlas: a clip at the node and a shifted draw show the
        // atlas area at x 17 for not passed, 0 for passed, 59 for hidden, and 34 with y 2 and a
        // 13x12 clip for a boss.
        switch (iconType) {
			case 0: // 未通过
				g.setClip(x, y, 0x10, 0x10);
				g.drawImage(mapImage, x - 0x11, y, 0x14);
				break;
				
			case 1: // 已通过
				g.setClip(x, y, 0x10, 0x10);
				g.drawImage(mapImage, x, y, 0x14);
				break;
				
			case 2: // 隐藏关卡
				g.setClip(x, y, 0x10, 0x10);
				g.drawImage(mapImage, x - 0x3b, y, 0x14);
				break;
				
			case 3: // BOSS
				g.setClip(x, y, 0x0d, 0x0c);
				g.drawImage(mapImage, x - 0x22, y - 2, 0x14);
				break;
        }
    }//drawNodeIcon

    /**
     * Ends by installing the compact layout and panel height 38; node order fixes each node's
     * title text and the index-based boss and hidden cases in paint.
     */
    private void initNodePositions() {
        // 每个结点：x坐标, y坐标, 结点类型（2：隐藏关 3：BOSS关）
        nodePositions = new int[][]{
            {12, 168, 1},
            {41, 173, 0},
            {73, 170, 3},
            {70, 190, 2},
            {105, 170, 0},
            {137, 173, 0},
            {156, 150, 0},
            {147, 130, 3},
            {108, 130, 0},
            {107, 105, 2},
            {71, 134, 0},
            {36, 124, 3},
            {32, 84, 2},
            {77, 96, 0},
            {115, 78, 0},
            {147, 78, 2},
            {137, 51, 3},
            {99, 44, 0},
            {70, 37, 2},
            {34, 30, 3},
        };
        // Type 1 marks node 0 alone; indexes 2, 7, 11, 16, 19 (boss) and 3, 9, 12, 15, 18 (hidden)
        // must stay in step with the switches in paint.
        int[][] compactPositions = {
            {12, 138, 1},  
            {41, 143, 0},
            {70, 130, 3},
            {70, 145, 2},
            {105, 140, 0},
            {137, 143, 0},
            {156, 120, 0},
            {140, 100, 3},
            {108, 105, 0},
            {107, 82, 2},
            {75, 104, 0},
            {36, 94, 3},
            {32, 60, 2},
            {70, 75, 0},
            {115, 60, 0},
            {145, 58, 2},
            {142, 32, 3},
            {100, 25, 0},
            {70, 10, 2},
            {34, 28, 3},
        };
        // Smaller than the constructor's 50 so the panel starting at y 198 ends at 236 on the
        // 240-pixel screen.
        panelHeight = 38;
        nodePositions = compactPositions;
    }//initNodePositions

    /**
     * Maps an animation file and frame index to an image path; an unknown file or frame returns
     * null. BackGround.anu and bigmap.anu share frames 0 to 2, and BackGround.anu adds frame 3.
     */
    public final String resolvePath(String animPath, int frameIndex) {
		String imagePath = null;
		
		if (animPath.equals("/levelmap/BackGround.anu")) {
			switch (frameIndex) {
				case 0x00:
					imagePath = "/levelmap/UI_map_bg.png";
					break;
				case 0x01:
					imagePath = "/levelmap/UI_map2.png";
					break;
				case 0x02:
					imagePath = "/menu/UI_01.png";
					break;
				case 0x03:
					imagePath = "/levelmap/UI_map3.png";
					break;
			}
		} else if (animPath.equals("/levelmap/select.anu")) {
			// Single-image animations ignore frameIndex.
			imagePath = "/levelmap/UI_Map4.png";
		} else if (animPath.equals("/levelmap/BossBG.anu")) {
			imagePath = "/levelmap/UI_map3_fire.png";
		} else if (animPath.equals("/levelmap/newPoint.anu")) {
			imagePath = "/levelmap/UI_map1.png";
		} else if (animPath.equals("/levelmap/bigmap.anu")) {
			switch (frameIndex) {
				case 0x00:
					imagePath = "/levelmap/UI_map_bg.png";
					break;
					
				case 0x01:
					imagePath = "/levelmap/UI_map2.png";
					break;
					
				case 0x02:
					imagePath = "/menu/UI_01.png";
					break;
			}
		} else if (animPath.equals("/levelmap/levelname.anu")) {
			switch (frameIndex) {
				case 0x00:
					imagePath = "/levelmap/text_map_name.png";
					break;
					
				case 0x01:
					imagePath = "/menu/g_num_5.png";
					break;
			}
		} else if (animPath.equals("/menu/dialog.anu")) {
			imagePath = "/menu/dialog_material.png";
		}
		
		return imagePath;
    }//resolvePath
}// LevelMapScreen
