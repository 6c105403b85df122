/**
 * Holds the game's display text as public static final constants, grouped by screen: menus,
 * chapter and level data, equipment and treasure tables, story dialogue, tutorials and purchase
 * prompts. Nothing here computes anything. Callers read fields by name and often by index. Several
 * arrays are index-parallel: skill names, descriptions and unlock conditions; chapter map names
 * and mission descriptions; purchase options, descriptions and failure messages. Inserting or
 * reordering an entry in one must therefore be mirrored in its partners. Many strings embed the
 * token %n% as a separator, which Java treats as plain text, so the code that renders them has to
 * handle it.
 */
public final class GameStrings {
    // === General UI strings ===
    public static final String pressLeftSoftKeyPrompt = "press left soft key to continue";
    /**
     * Sibling of pressLeftSoftKeyPrompt: one names any key and the other only the left soft key,
     * so the prompt a caller picks has to agree with the input it really waits for at that moment.
     */
    public static final String pressAnyKeyPrompt = "Press any key to continue";
    /**
     * Phrased as a yes or no question. The answer words live in yesLabel and noLabel below, and
     * any pairing of question and answers is made by the code that draws them, since nothing here
     * links the fields.
     */
    public static final String openSoundQuestion = "open the sound?";
    /**
     * Label text only. This class keeps no volume level or range, so any bounds on that setting
     * belong to whatever code owns the value.
     */
    public static final String volumeLabel = "Volume";
    /**
     * Used as a setting label like volumeLabel. The constant carries no state, so switching the
     * setting changes nothing stored in this class.
     */
    public static final String shockLabel = "Shock";
    /**
     * openLabel and closeLabel are the two state words matching the question in openSoundQuestion.
     * They are separate literals, so renaming one leaves the other as it was.
     */
    public static final String openLabel = "Open";
    public static final String closeLabel = "Close";
    public static final String yesLabel = "yes";
    public static final String noLabel = "No";

    // === Game state tabs & labels ===
    public static final String dialogueLabel = "Dialogue";
    /**
     * Contrasts with unfinishedCategories below. progressCategories further down repeats similar
     * wording in its own literals, so a wording change has to be made in each array that carries
     * it.
     */
    public static final String completeLabel = "Complete";
    /**
     * Seven entries: index 0 is the heading word 'Unfinished' and indices 1 to 6 are group names.
     * Reading index 7 or beyond throws ArrayIndexOutOfBoundsException. The same word 'Unfinished'
     * is also progressCategories[2], a separate literal to keep in step.
     */
    public static final String[] unfinishedCategories = {"Unfinished", "Pawns", "Guards", "general", "Reggie", "Mars", "God"};
    /**
     * The same text appears as scoreCategories[2] and evaluationItems[1]. Equal literals are
     * interned to one String at run time, but the source still has three places to edit if the
     * wording changes.
     */
    public static final String killsLabel = "Kills";
    /**
     * Same text as scoreCategories[3] and evaluationItems[2]. All three copies must be changed
     * together to keep screens consistent.
     */
    public static final String leaderKillLabel = "Leader Kill";
    /**
     * Matches sceneMenuItems[3], where the same mode is the last scene-menu entry. Both are
     * separate literals.
     */
    public static final String endlessPurgatoryLabel = "Endless purgatory";
    /**
     * Repeats the text of evaluationItems[0], the first row of the evaluation list, as its own
     * literal.
     */
    public static final String checkpointsEvaluationLabel = "Checkpoints evaluation";
    /**
     * A plain heading. The word 'God' also appears as unfinishedCategories[6], but the two strings
     * are independent.
     */
    public static final String godsOverviewLabel = "Gods Overview";
    /**
     * The help text binds the map to key 9, and skillHelpTexts[7] says the same. If the map key
     * moves, those strings need editing along with any label that names it.
     */
    public static final String mapLabel = "Map";

    // === Key hints ===
    public static final String attackKeyHint = "Press 5 key to attack";
    /**
     * Key 1 is written into the text, as key 5 is in attackKeyHint above. The same digits recur in
     * gameHelpText, skillHelpTexts[0], tutorialTexts and characterStatLabels, whose entry Key \"
     * 1\" has escaped quotes around a leading space. None of these strings is built from a shared
     * constant, so remapping a key means editing every one of them.
     */
    public static final String brightShadowKeyHint = "Press 1 to use BrightShadow Bot chopped";
    /**
     * Key 3 also appears in the Key \" 3\" entry, characterStatLabels[9], and in tutorialTexts[3].
     * The word order differs from the other hints, but the digit is the part that has to agree
     * with the key the game reads.
     */
    public static final String invincibleCutKeyHint = "To use invincible cut press 3";
    /**
     * Key 7 fires the skill treasure. skillHelpTexts[0] and a tutorial line in dialogueLines also
     * cite 7, and skillDescriptions says what each skill treasure does once cast.
     */
    public static final String magicWeaponKeyHint = "Press 7 to use a magic weapon";

    // === Level up ===
    public static final String levelUpLabel = "level up";

    // === Story-mode progress categories ===
    public static final String[] progressCategories = {"Current", "Have been completed", "Unfinished"};
    /**
     * Four score headings. The entries at indices 2 and 3 copy the text of killsLabel and
     * leaderKillLabel instead of referring to those fields, so the copies can drift apart if only
     * one is edited.
     */
    public static final String[] scoreCategories = {"Score", "Turns", "Kills", "Leader Kill"};
    /**
     * Six rows. Indices 1 to 4 cover kills, leader kill, completion time and gained experience,
     * with checkpoint-evaluation text at 0 and again at 5. A loop bounded by length stays correct
     * if rows are added, while code that uses fixed indices does not.
     */
    public static final String[] evaluationItems = {
        "Checkpoints evaluation", "Kills", "Leader Kill", "Completion time",
        "gain experience", "Checkpoints evaluation"
    };

    // === Character stats ===
    public static final String[] characterStatLabels = {
        "Level", "Exp", "Life", "Attack", "Crit", "Batter", "Defense",
        "Acquire new skills", "Key \" 1\"", "Key \" 3\""
    };

    // === Scene menu ===
    public static final String[] sceneMenuItems = {"Select the scene", "Call of device", "Play", "Endless purgatory"};
    /**
     * All five names also appear in chapterMapNames: 'Clouds off' is [0][1], 'Bones of the hole'
     * [0][2], 'Despair forest' [0][3], 'Xiqi camp' [2][3] and 'Jinjiling' [3][0]. Editing one copy
     * leaves the other untouched. chapterMapNames has five rows of four, and its 20 names, read
     * row by row, follow the order of the 20 chapterDescriptions. Level l of chapter c therefore
     * lines up with description c*4+l; for example, [3][1] 'Good dream off' matches entry 13,
     * which tells of a good dream off.
     */
    public static final String[] mapNames = {"Clouds off", "Despair forest", "Bones of the hole", "Xiqi camp", "Jinjiling"};
    /**
     * One line of text with no %n% marker, so any wrapping has to come from the code that draws
     * it. The spaces before commas and the period are part of the literal and count in any width
     * measurement.
     */
    public static final String roundDescription = "Each round, the level will continue to kill something , to test the limits of viability .";

    // === Story mode menu ===
    public static final String[] checkpointMenuItems = {"Checkpoints to select", "Call of device", "Play", "Mission briefing"};
    /**
     * Three entries, with a title at index 0 and 'Play' at index 2. 'Play' is also at index 2 in
     * sceneMenuItems and checkpointMenuItems, so code that treats index 2 as the start action
     * finds it at the same position in all three menus. The other two menus have a fourth entry at
     * index 3.
     */
    public static final String[] weaponMenuItems = {"Weapon of choice", "Treasure select", "Play"};

    // === Chapter map names [chapter][level] ===
    public static final String[][] chapterMapNames = {
        {"Dark and stormy forest ", "Clouds off", "Bones of the hole", "Despair forest"},
        {"Tongguan", "Bai Ying Lin", "Sishui off", "Border providers Camp"},
        {"Long Pass", "Xiqi outside", "Ten must array", "Xiqi camp"},
        {"Jinjiling", "Good dream off", "Cold forest", "Dragon cave capital"},
        {"Broom Ridge", "Tongguan resident", "Chaoge outside", "Reaching for the Stars burrow"}
    };

    // === Level mission descriptions ===
    public static final String[] chapterDescriptions = {
        "Dark and stormy forest the evildoer rebellion , defeating their leader Pipa woman .",
        "Three gates open through the clouds off the Chaoge refugees to flee .",
        "Eradication of the bones of the hole breakwater , access to detention in Siberia Hou Jichang clues .",
        "Found the Jichang imprisoned at , but to catch the beat detain enemy leader before his death .",
        "Open the Tongguan be frozen obstacles , to help Jichang fled Xiqi .",
        "Defeated in an ambush in Pak Ying Lin Shang generals .",
        "Within the time limit , beat Hanyoung , to Jichang by sishui off .",
        "Wen blocked by Jones Lang led his troops defeated Wen Chung , return Xiqi .",
        "Long Pass , defeating the attack Xiqi Guifang .",
        "Xiqi be attacked , defeating the siege St. .",
        "Get rid the Gongming placed under 10 must array .",
        "The Yanjiao switching sides , it must be defeated , otherwise India no one can block the fan days .",
        "Destroy block the Northern Expedition army on Jinjiling enchantment .",
        "Beat stationed a good dream off the Magic family of four will be .",
        "Chong Houhu dominate the party , defeating an ambush in the cold forest at the wicked .",
        "Wen Chung absolutely Long Ridge cave cloth \" Sin Array\" , defeating the backbone of the Shang Zhou .",
        "Beat the Meishan seven strange stick Broom Ridge embarked to Chaoge .",
        "Night attack Tongguan barracks , beat I of the dragon and his son , open last Chengguan leading to the Chaoge .",
        "Eliminate the application of public leopard arranged outside the Chaoge enchantment .",
        "Into the star tower hole in the ground , defeated King Zhou and Daji ."
    };

    // === Reward texts ===
    public static final String[] rewardTexts = {
        "Attack upgrade", "Defense upgrade", "Energy max", "Life max",
        "Get Xuantie Jian", "Get -Destroying Seven-Star Sword", "Get thunder sword", "Get blood to drink knife",
        "Get drop Tin", "Get Plough knife", "Get dragon knife", "Get Prodigy knife", "Get Moye sword",
        "Get sealed sword"
    };

    // === Chapter titles ===
    public static final String[] chapterTitles = {
        "Chapter I", "Chapter II", "Chapter III", "Chapter IV", "Chapter V",
        "Troubled Chaoge", "Return Xiqi", "Defending Xiqi",
        "Troops on the East Jin", "Eliminate providers Gods"
    };

    // === Story texts ===
    public static final String[] chapterStoryTexts = {
        "Original Tianzun dispatch Jiang small teeth lower bound to rescue the imprisoned in Chaoge the Siberian Hou Jichang , and his assistant, to complete the cutting Zhou great cause , to save the common people ...",
        "After the successful rescue of Siberian Hou Jichang , a pedestrian to Xiqi evacuation road is also encountered in the original Shang Reggie Wong Fei - fu join , although the team to grow , but the road back to Xiqi crisis ...",
        "The Jichang back Xiqi , Feng Jiang small teeth as prime minister, announced the crusade against the Shang Zhou .The Zhou rage get the message , and large - scale invasion of the Xiqi , Xiqi city is facing an unprecedented battle ...",
        "Successfully defended Xiqi , King Wu of Zhou Ji Fa to inherit his father behest , determined to overthrow the King Zhou of tyranny , the rate of force appearances long east into the journey began ...",
        "King Wu of Zhou army news of success , the approximation Chaoge .King Zhou and fox together the final force , ready to make the final desperate resistance ...",
        "Gods Taiwan, ginger teeth all people dead or alive in the war-Gods, King Wu of Zhou Ji Fa, also became the new monarch, changing the country for weeks, from this tranquil and peaceful world but also to restore peace. King Zhou and Daji Hermitage Forest living Shenxianjuanlv like life, our ginger teeth back to the heaven and the small tidal continue their sweet sweet honey ... ",
        "Is not open",
        "Shang dynasty, the monarch is no way to national upheaval, times of hardship, but at this secret open, Royal Star is about to birth, the guidelines for the common people ... one is stupid is no way harm the country of the monarch, a fox-ridden innocent girls, they in turn go from here? Involved in this muddy torrent, not be back! Ming Nanwei, people have their own Road ... "
    };

    // === Credits / Help ===
    public static final String creditsText = "\u5c01\u795e\u699c-\u5b50\u7259\u8bdb\u4ed9%n%\u7248\u672c\u53f7 1.0%n%\u7248\u6743\uff1a\u793a\u4f8b\u6e38\u620f\u5de5\u4f5c\u5ba4%n%\u5185\u5bb9\u63d0\u4f9b:\u793a\u4f8b\u6e38\u620f\u5de5\u4f5c\u5ba4%n%\u4e3b\u9875\uff1a%n%www.game.example%n%\u90ae\u7bb1\uff1a%n%support@game.example%n%\u5ba2\u670d\u7535\u8bdd\uff1a%n%000-00000000%n%";
    /**
     * One string laid out with %n% markers: the story paragraph, then two markers in a row, then
     * the control list naming keys 2/4/6/8, 5, 1, 3 and 9 and the left soft key. Splitting on %n%
     * yields an empty segment between the doubled markers and another after the final marker. The
     * key digits duplicate the separate hint constants, so a key change must be edited here too.
     * creditsText above uses the same marker and also ends with one.
     */
    public static final String gameHelpText = "Game%n% the Shang Dynasty, the monarchy is no way to national upheaval, times of hardship, however, the secret to open, the king star is about to born, guidelines for the common people ... one is stupid is no way harm the country of the monarch, and a fox ridden innocent girls, their future on? Involved in this muddy torrent, not be back! Ming Nanwei, people have their own Road. %n%%n%:%n% 2/4/6/8-- characters move%n% 5 - attack%n% 1 -%n% BrightShadow Bot chopped 3 -%n% invincible cut -%n% 9 - Map%n% magic skill left soft key - system menu ";

    /**
     * Six byte values. As byte elements they widen to int when used in arithmetic, comparisons or
     * as an array index, and any value added here has to fit in the range -128 to 127.
     */
    public static final byte[] keyOffsets = {0, 8, 9, 4, 5, 7};

    // === Equipment names and messages ===
    public static final String[] equipmentNames = {
        "Xuantie Jian", "Felt the serrated blade", "Thunder sword",
        "Blood drink knife", "Drop Tin", "Plough knife", "Dragon Knife",
        "Prodigy knife", "Moye sword", "Sealed sword", "Level:",
        "Attack", "Crit", "Life", "Energy"
    };
    /**
     * Index 1 ends with a %n% marker and follows the same wording pattern as
     * treasureEquipMessages[0] for treasures. A run of empty strings after index 2 keeps
     * 'Equipment', 'Lvl Up' and 'Treasures yet to get !' at the last three indices. Entries must
     * therefore be replaced in place, not inserted or removed. equipmentNames puts ten weapon
     * names at indices 0 to 9 before stat labels. rewardTexts lists weapon rewards from its index
     * 4 in the same order, so rewardTexts[9] 'Get Plough knife' corresponds to equipmentNames[5].
     */
    public static final String[] equipMessages = {
        "Equipment is completed", "You can not equip the weapons !%n%",
        "Weapons not been", "", "", "", "", "", "", "", "", "",
        "Equipment", "Lvl Up", "Treasures yet to get !"
    };

    // === Treasure names and descriptions ===
    public static final String[] skillNames = {
        "Life India", "Jin Gang India", "Land of India", "Spring India",
        "Blast India", "Violent India", "Vitality of India", "Fukatsu India",
        "Fixed body beads ", "Flames standard", "Clear water ball",
        "Mixed day Aya", "Wind and thunder wing", "Evocation banner",
        "Fan day India", "To strong stone", "Playing Kamimuchi", "Gods",
        "Level:", "Get:", "Attribute magic weapon", "Skills magic weapon"
    };
    /**
     * Entry i describes skillNames[i] for i from 0 to 17. The first eight give stat formulas and
     * the next ten describe summoned or area effects; entry 18 is the heading 'Role description
     * :'. The formulas are text only: 'HP + ( Level*15% )' reads as +60% at level 4.
     * achievementConditions uses the same index. Entry 5 asks for the blood knife at 3, for
     * skillNames[5], and entry 12 asks for the thunder sword at 3, for skillNames[12], matching
     * skillHelpTexts. Entry 8, 'Default access', fits the fixed body beads handed out in the
     * tutorial dialogue.
     */
    public static final String[] skillDescriptions = {
        "HP + ( Level*15% )",
        "Cause damage + (level*10% ) and increase BrightShadow Bot chop attack power .",
        "Hurt - ( Level*10% )",
        "Anger to increase speed + (level*10% )",
        "The movement speed + (level*10% ) and increase the maximum to invincible cut the number of attacks .",
        "Crit + (level*5% )",
        "Attack vampire + (level*1% )",
        "Anger infinite",
        "Full-screen enemies to stop movement",
        "Summon ( rating ) dragon across the screen",
        "Summon a lot of water arrows , diagonal down, fall on the players in front of area",
        "Mixed day Aya rotates around the players body",
        "Summon cyclones and lightning .",
        "Summon a banner behind plug , to absorb the soul of the enemy within a certain range , harm to everyone , adding that the players life value",
        "Seal in full - screen enemy does not move, 2 seconds after the explosion",
        "Ground smoke pillars , players around the damage",
        "Summon to a Kamimuchi , the player behind the screen at one end hit",
        "Summon the Gods , full-screen enemy fired continuous fireball",
        "Role description :"
    };

    // === Achievement conditions ===
    public static final String[] achievementConditions = {
        "( Kill the enemy more than 200 )", "( Kill the generals more than 30 )",
        "( [ God ] points evaluation )", "( Full of blood to pass more than 3 times )",
        "( 3 levels within 3 minutes )", "(Blood drinking knife rose to 3 )",
        "(All checkpoints evaluation of [ Valkyrie ] or more)",
        "( Collected 81 gold soul )", "( Default access)",
        "( 2after customer . )", "( 4 points within 4 minutes )",
        "( second chapter )", "( Thunder sword rose to 3 )",
        "( Third chapter )", "( 6 properties treasures )",
        "(Complete Chapter )", "( Clearance )",
        "(All checkpoints evaluation of [ the gods ])"
    };

    // === Treasure equip message ===
    public static final String[] treasureEquipMessages = {
        "You can not equip the treasure !%n%"
    };

    // === Upgrade requirements ===
    public static final String[] upgradeRequirementLabels = {
        "Need to:", "Available:",
        "Ore stonex", "Soul stone x", "God stone x",
        "Red soul x", "Lan soul x", "Gold soul x",
        "Lack of gem can not be upgraded",
        "Lack of soul can not be upgraded",
        "Upgrade is completed", "( Maximum level)"
    };

    /**
     * Holds one element, the empty string, so its length is 1. blankPair below has length 2 and
     * emptyArray has length 0, and a loop over any of them runs exactly that many times, which
     * matters to code that counts lines or entries.
     */
    public static final String[] emptyStrings = { "" };

    // === Tutorial texts ===
    public static final String[] tutorialTexts = {
        "Start novice teaching ?",
        "To a pushovers , press 5 attack can solve his .",
        "Well, surrounded by a group of pushovers BrightShadow Bot chopped breakthrough , press 1 .",
        "Again a rough skin and flesh , close combat fear of disadvantage, use the invincible cut against him by pressing 3",
        "Shaguai the soul of a variety of colors , is used to upgrade a magic weapon level .You can also directly purchased in convenience stores and Oh!",
        "Shaguai access to a variety of ore is used to upgrade weapons grade .You can also directly purchased in convenience stores and Oh!"
    };
    /**
     * Two empty strings. Code that reads index 0 or 1 gets empty text rather than an exception,
     * while index 2 throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] blankPair = { "", "" };
    /**
     * Zero-length array. Reading any index throws ArrayIndexOutOfBoundsException, while a for-each
     * loop over it runs zero times and length returns 0.
     */
    public static final String[] emptyArray = new String[0];

    // === Dialogue lines for story scenes ===
    public static final String[] dialogueLines = {
        "Hey! Good talk about being at the top and my little xi, but why let me down to seal what God. Really do not know how revere think. To save the Siberian Hou Jichang not direct me to Chaoge sent me to this Yaoqi full of woods, when we can come Chaoge Ji brother, you have to hold ah, finish the task, revere make small tidal ignored me. Think of the terrible hurry! ",
        "Weekday must his aging mother to grab people, even today , some people at your fingertips !",
        "Monster , do not get in the way , I have important decisions to do small tidal ignored me , I put your woods full leveled",
        "The kid actor actually talked wildly, to see his aging mother how to deal with you !",
        "Hey ! Demon is the demon , knowledge is not high, it seems I can only bring you , are also considered for the apprenticeship to seek luck .",
        "Jiang small teeth ...",
        "Wow !Revere , you is not to find people to pick me up class , I can go back and see the small tidal do not ?",
        "See your head !Do you think that destiny is casual .",
        "Oh, I am only active under an atmosphere ...... revere what advice ?",
        "Increasingly heavy Chaoge within Yaoqi , times of hardship , fleeing refugees are trapped here .Your speed to beat the defender here , open the three city gates , and to give people a way out to go .",
        "Disciples obeyed !Revere, I always feel that my brothers Shen leopard on a small tidal some hostility , I do not the trouble Tianzun for me to take care of small tidal .",
        "Rest assured , the small tidal I will take care of .Brats , one day in heaven , underground for one year , your speed to complete the task , the sky did not take long .",
        "Oh , how I forgot this , the disciples to go also !",
        "The JI brother was surprised to be diverted, causing I Baipaoyitang Chaoge. Small tidal and also above, wait a few minutes, hey! ",
        "Fortunately I was smart , to inquire into the bones of the hole in the breakwater is responsible for this task-shifting .Speed \u200b\u200bto find the breakwater , and asked that !",
        "Who?Dare come to my cave to steal the treasure, disturb my Kiyonaga",
        "You really hide ah, actually in the box , causing me good looking ah !",
        "You coming here to steal things , dare to run wild !",
        "You do evil , \" tell me the Jichang the whereabouts , perhaps I can be lenient .",
        "Ha ha , is Luanchenzeizi ah , I will have to see you have much ability .",
        "According to the breakwater to find the road map view , Ji I should be locked up in this neighborhood !The upper left corner of the display has been sensitive to the Ji brother 's life features in its figures for 0 before I have rescued him .",
        "Wow !Startled me !",
        "Roll , I am handsome, only charming , why would scary .",
        "I spit , you are not good to stay on top , down to doing ?Do revere sent you to help me ?( Senior's really is the meaning of such a small tidal safe , ha ha )",
        "This is not worried about you Well, only to see you , Did it not moving ?",
        "(Cold ... ) the good intentions of the brothers , but no thanks , let me quickly saved Jichang completion of the Gods task can also be as soon as possible to go back to see my little tidal",
        "What?Small tidal !",
        "Brothers have any questions ?",
        "Friendship of our fellow thousands of years the same , are not as good as an outsider xi ?",
        "( Chilly ) This is two different things !",
        "Well, well , well, it seems I can only make you unable to complete the task, let your little tidal never see you again !",
        "Brother !What are you doing ?You to defy destiny, and subject to heavy penalties .",
        "I do not care !I did not get , and others can never expect !",
        "Hey ...... it seems I could not do it , ah, small teeth , with Jichang go !",
        "Brother , you do not come to their senses !\" Above it .Or revere angry , very serious consequences !",
        "Not walking , or I changed my mind , you want to go to be difficult .",
        "Small leopard!",
        "Do not call me, the future is the enemy !Not go!",
        "That being the case , then I will not say more , the brothers take care !",
        "( God Is this my fate ?)",
        "Long Jiang Road , in front of Tongguan Canyon , heard the Tongguan the Morimasa Chen -wu , but very sturdy , you have to be prepared !",
        "( Channel length . Khan ) oh ...... Duoxiexibo , Hou remind .",
        "Also note that the falling boulders along the way , but quite dangerous !",
        "Ah , but fortunately, at this boulder fall , there will be a shadow of ground , a little attention can escape .",
        "Stop!Bold Rebels Jichang , thought Tongguan , doors are not !",
        "Well, you chisel a hole out of it ?",
        "Who?So mad !Stand out to me !",
        "I , ginger teeth .",
        "Ha ha, that is a feather boy, dare here bluster .",
        "In fact, I think how do you control these stones , a bit mean .",
        "That you go to the government think about it slowly !",
        "Jiang Tao long , I would like to thank all the way to escort you , now Wong Fei - fu with the help of General , I was more comfortable , labor two !",
        "Siberian Hou too strong , and now King Zhou stupid is no way my wife and sister were murdered in cold blood , big business has been completely disappointed .",
        "Along the way I see have heard a lot , it seems Cheng Tang indeed days are numbered .",
        "Hey , beautiful mountains and rivers , they really going to be destroyed it .Poor people , but also suffered from war much suffering !",
        "The Siberian Hou really a benevolent monarch , Xiqi the people blessed ah!",
        "Front of sishui is off defender Hanyoung is a blind loyalty of the believers generations allegiance to the Shang dynasty , it seems we have to insist forcing .",
        "Haha, so much the better , I Zuifan fight a bunch of whining , we quickly pass through the",
        "Tiger , we have a brother , why is war now !",
        "Wen Chung , King Zhou was fairy confuse and injure the good people , does not deserve our allegiance to him .",
        "I will surely find ways , you have to believe me !",
        "Before and after my family have been killed, I have not hope , you would not come to their senses !",
        "... Well, we in this to be a broken bar .",
        "Stop- stop !You when I was the protagonist does not exist !!",
        "Who the hell ?Adults talk 's sake how can you interrupted ah!Side of the cooler to go !",
        "...... ( Actually ignoring me) , then blame the offended , smell, and Chung , Tai , tert-",
        "You go, Tiger , you are my brother love from this knife two !The next meet on the battlefield , I will not hesitate !",
        "Wen Chung , you take care , hope you can go back as soon as possible !",
        "( How to feel and my brothers , then almost )",
        "You brats , do not pride Oh , next time I will let you know my real skill !",
        "OK good, I 'm looking forward to !",
        "The prime minister , and now King Zhou massive attack I Xiqi , I have decided to live and die and Xiqi .",
        "Do not be so pessimistic Siberian Hou Well, our good , will certainly be successful .",
        "The prime minister is so optimistic , surely there must be a method of breaking the enemy's .",
        "(I There is not any magic bullet to the fight it wants to. ) , The secret can not leak , the Siberian Hou know the result is .",
        "So like , that all may count on you , ah !I will support you in spirit !",
        "...... ( Original following people also engage in this set . )",
        "You kill my brother Wind, Forest, I was asked to avenge his death !!!",
        "These unknown non- guy , I send you with the road !",
        "Wow yeah yeah !To take the life to come !!",
        "Long pass a war , defeated King Zhou of the vanguard , Jiang Chengxiang contributed ah !",
        "Siberian Hou does not have to ceremony , I also conform to God, to do my duty .",
        "But now Xiqi city surrounded by the enemy , it seems that this battle will be very hard .",
        "The other side is backing ?",
        "This to the four invited Wen Chung Kowloon Island, four St. , and at the same time to siege Xiqi , we want a quick fix .",
        "Well , I will be rushed to the eradication of four St. , sits the town there Laoxi Bo Hou .",
        "  ( Tianyin transmission ) the call Tianzun !Call revere !",
        "  ( Tianyin transmission) brats , noisy sleep with me , you miserable .",
        "  ( Tianyin transmission ) is not this trouble , the people of King Zhou cloth a strange array and not break ah !",
        "  ( Tianyin transmission) ?Let me see .",
        "  ( Tianyin transmission) . Array ah ... do not know .",
        "  ( Tianyin transmission ) ...... you do not recognize the old ah, really regrettable that the first master of heaven !Hey ......",
        "  ( Tianyin transmission ) Fuck!Brats loss ah.I tell you, this is ten absolutely array , this array to be broken , as long as a way to find out the lineup of people and beat him .",
        "  ( You guessing , loss of damage you do) how is it going to lead to the lineup of ?",
        "  ( Tianyin transmission ) This lineup of arbitrarily designed to rely on your own attainments .",
        "...... ( Actually really old man did not know , ha ha , can later be used to ridicule him )",
        "  ( Tianyin transmission ) on , you should pay attention to those flags in the array , they will generate electricity .",
        "The disciples understand that I set out !",
        "Can not see , is actually the little guy forced me to show up , simple is not simple .",
        "Cut, so Destroys stumped me , I have not seen !",
        "Then you 've seen Hades ?",
        "Have not seen , and you look like ?",
        "Well, almost , you see I like to see Yan Wangye theGo to hell!",
        "Yanjiao , you master allows you to crusade against Shang Zhou , why you want to disobey the teacher life , contrary to God ?",
        "Zhou , after all , is my father , how do I do to kill his father and other outrageous things !",
        "But your father has long been the loss of humanity , do not you forget his death sentence for your mother , kill your brother do ?",
        "I can get her father to make way , I can rationalize Shang rivers and mountains , but I can not let my rivers and mountains changed the surname of the other !",
        "Power is so important to you ?",
        "Detract from the Prince Edward , and how to do a civilian population !!",
        "Really stubborn , I was polite .",
        "Xiqi Rebels , who dare to come to my good dream off , our brothers and let you come back, ha ha !!",
        "Off the magic of good dream home four tough role , the prime minister be careful , but also a tough battle !",
        "King Wu Please be assured that I will certainly pass them separately .",
        "The prime minister courage really extraordinary , Amy look forward to hearing in this .",
        "( I have not seen a small tidal from the end of the task here , I miss her ! )",
        "Black Tiger Laoer , you squeeze the people, stupid brutality outside call you King Zhou second !",
        "So what, I this is the king, thinking about how to how .",
        "\"King\" king You Da Tougui ah , I should let you down the circle !( Alas , no , ah, \" \" upside down \" \" ah !)",
        "Ya Ya Bah !I have to your life !",
        "Young people, we meet again.",
        "I think it was who planted Wan Sin array , the original Uncle !",
        "Can break Wan Sin array to show that you are very simple .",
        "In fact , I have always admired uncle you , why should we be enemies ?",
        "Each person has their own principles, and hands , I can not be lenient .",
        "I was last time I did not play enough of it !",
        "Ha ha!Everything is God !Really is a God and irresistible ...",
        "You did a rare opponent, why you have been so insistent ?",
        "Cough ...... cough ...... , late emperor is gracious to me , I promised him to guard the Shang rivers and mountains , and Keke ...... man , as good as gold ... I do not live up to the late emperor of the trust , I can feel at ease to see him ...",
        "Uncle ... it really is true man ...",
        "Broom Ridge heard that , Meishan seven strange site , the prime minister may have heard ?",
        "The slight smell, but the seven practice into a fine guy .",
        "The original is some monster ah?",
        "Oh , so to speak , just this time to send them along the road .",
        "The prime minister recently , more and more confident .",
        "(Real talk, I like ) , that is , to know ourselves .",
        "A small leopard, and finally see you again !",
        "You do not want me ?Small teeth.",
        "The ...... this ...... we are fellow Well , of course, some miss it .",
        "Well , deceptive , I do not believe that you think will be your little tidal",
        "I ...... brothers .",
        "Do not call me , I am not your brother , I was King Zhou of the National Division , I want to stop your Gods plans !",
        "You are obviously a person of monasticism , so why have to Guards and the line ?",
        "Are you forced me , you said, I which point smaller than the small tidal",
        "That is not the same , brotherhood and Nannvzhiqing thing .",
        "I do not care , I want to destroy you, not your heart , I'll let you hate me forever !",
        "(Matthew Pale Ba, the above does not pop back back of the bar) , a senior, you calm down ...",
        "Well , unless you promise me to leave the small tidal .",
        "Sorry, I can not do , I'm the guardian of the small tidal life of man .",
        "I Pooh!Go to hell!",
        "Worth mentioning !I let you to see my real strength .",
        "Why, how I might lose ?",
        "Because the starting point of the fight you have gone wrong .",
        "...... I was wrong ?I'm really the wrong thing?",
        "Small leopard, yes, but you have misunderstood the true meaning of love .",
        "Mistaken ...... misunderstood ?",
        "Well , love is the guardian and blessing , rather than the possession ...",
        "Guardian and good wishes ... Oh ...... maybe , maybe I realized too late ... bless you ... small teeth ...... I go ...",
        "Small leopard , where are you going ?",
        "I'm going back for revere , confessing his sin , behind closed doors to be punished , re - repair this broken heart .",
        "Well , come on small leopard , I like you, oh ...",
        "Tyrant , your days are numbered , and today is the day you pay !",
        "I is the real thing , nobody can challenge my authority , even God does not work !!",
        "You look at the rivers and mountains , you spoil into what , you have the nerve to say.",
        "Rivers and mountains , I will restructure the final analysis, do not you traitors rebel cause .",
        "You really stupid enough , then I do not welcome you , subject to go die !",
        "Let you experience the real strength of my magic after ...",
        "Can finally break out , cough ...... cough ......",
        "Alas, a process, why did ...",
        "Since the Daji demons attached behind, I thought I could wake her conscience with his feelings, But I was wrong ... I not only save him, even she Fel ... my cause, The reimbursement, cough ...... cough ...... ",
        "Do you knew Daji demon .",
        "Oh ...... I really love her , I tried for a long time , and always find the demons of the method of restraint , I can only rely on their own ... a head , I still have the issue Xiangqiu hope you will promise me !",
        "Love You is the Emotion of Shigeyoshi of people , I can do , I will promise you .",
        "Daji is innocent, she just was demon possessed , cough ...... cough ...... seeking the correct path length must save her !",
        ". Daji was possessed too long, the original weakness of the flesh can withstand Yaoqi invasion and fighting load , I am not sure ...",
        "Thank you ...... Go, that the fox in front ...",
        "How come people are so worried to death .",
        "Monster , little flatter , \" Daji flesh to leave, I can be lenient to you !",
        "Whew!Fool me ah, you are not afraid of me scared to death ah !",
        "Less bickering with me , do not leave can not blame me You're welcome !",
        "Well, I 'd like to see how you 're welcome France .",
        "It seems that you are able to come today, rely on is a real skill , I look down on you .",
        "In fact, I'm not a full .",
        "Well, I'll let you experience my true strength !The ultimate metamorphosis of form !",
        "( I thought ) wow !Good Yaoqi !It seems the practice of this fox is really profound , and no wonder Uncle and King Zhou not have to eradicate this monster !",
        "To ...... die ...... ......",
        "Demon ...... fox ...... been eliminated yet ?",
        "Well, the fox has been soul perish .",
        "That ... That's good .King ...... king in what ?",
        "Aifei ...... I'm here!",
        "King , King !See you , you all like, cough ...... cough ......",
        "Sorry Daji flesh is so weak , I can not save her !",
        "No, no !Jiang Tao , my last soul , be sure to save Daji",
        "... Sorry, I can do nothing !",
        "No ...... the relationship between King , can no longer see you , I 've been very satisfied ...",
        "Aifei ... all right, rest assured , I have been with you !",
        "Zhou , which is ...",
        "King ......",
        "Oh ... I have committed sins , was Sibuzuxi ...... and my loved one died , enough !",
        "Large ...... king ......",
        "Do not cry, cough ...... cough ......, I said that I will always be by your side ...",
        "Hey !The advent of what love is , straight people Shengsixiangxu !( Why is the end of the tragedy , can not another )",
        "  ( Tianyin transmission )The small teeth!",
        "  ( Tianyin transmission ) Tianzun , too sad , you have a change of ?",
        "  ( Tianyin transmission ) is not just ...",
        "  ( Tianyin transmission ) your old wants to correct me ......",
        "  ( Tianyin transmission ) geese and goose , and now popular crab !",
        "  ( Tianyin transmission ) crab crab on it!What conditions have you got .",
        "  ( Tianyin transmission ) my family 's domestic workers contract expires , you on top of the first half a year !",
        "  ( Tianyin transmission) What ?( Home Economics ? Is not that nanny really looting ) transactions .( Who I have so much love , hey ...... )",
        "  ( Tianyin transmission) I would eliminate their memory , and send them to one away from the earth , let them live a good life , how I do things fairly kind !",
        "  ( Tianyin transmission ) Thank you , revere !",
        "  ( Tianyin transmission ) to complete the final Gods plan , be careful of small tidal long time angry Oh \u200b\u200b...",
        "  ( Tianyin transmission ) your old can walk , I have been dealt with to go back and look at my small tidal slightly ...",
        "Small dental students !!",
        "Revere , you change your mind let me go back , ah !!",
        "...... You can never .Small teeth, the Gods !I have here a little road guide, if you want to listen to ?",
        "Press the up and down arrow keys to control your up and down and move around !You experiment , move to whisk location .",
        "Mobile no experiments about the fighting, 5 key attack, 1 key BrightShadow Bot cut, 3 key invincible cut, the respective roles of your experience. Note that [cut BrightShadow Bot] and [invincible cut] to mana, attack or attacks can be faster to restore mana. ",
        "Final say about treasures, treasures into [attribute treasures] and [skills treasures], you can be equipped with 2 [properties treasure] and a [skill treasures], [attributes treasures] you can improve your character attributes, while the [skills Treasure] allows you to cast treasures skills, Press 7 cast, but each time you use magic weapon will consume a lot of mana. ",
        "I give you a fixed body beads , and other magic weapon to be slowly collected , the experiment with the fixed body beads ] , and elimination of these opponents !",
        "Small teeth , it seems that you are aware , it is on the road , Press 9 to view the map you draw when you can not find the direction , good luck !"
    };

    // === Confirm dialog prompts ===
    public static final String[] confirmPrompts = {
        "Whether to re- start the game ?",
        "Quit the game ?",
        "Return to the main menu ?",
        "Please wait ..."
    };

    // === Character names ===
    public static final String[] characterNames = {
        "Jiang small teeth", "Pipa woman", "Original revere", "Breakwater",
        "Shen male leopard", "Jichang", "Chen cover", "Wong Fei - fu",
        "Wen Chung", "Land Management Act", "Gongming", "Yanjiao",
        "Magic ritual Green", "Chong Black Tiger", "King Zhou", "Daji", "Fox"
    };

    // === Full name pool ===
    public static final String[] namePool = {
        /*0*/ "High Department of flat", "Han Peng", "Ji Li", "Pipa woman", "Li Xin",
        /*5*/ "Lu Xiude", "Wong King", "Shall be as", "Xiao power", "Call one hundred Yan",
        /*10*/ "Choi Wan boy", "Green Boy", "Albatron boy", "Breakwater", "Ping",
        /*15*/ "Chinese high", "Ray open", "One hundred are at risk of", "Shen male leopard", "Zhang Qi",
        /*20*/ "Chen Wu", "Yuqing", "Li Sui", "Liu Heng", "Chen Tong",
        /*25*/ "Bao Long", "Zhang Xiuyu", "Car -kun", "Sang into the Road", "Lu Chi",
        /*30*/ "Zhang Kui", "Mei Ling", "Huang Bing- Qing", "JIA", "Guo",
        /*35*/ "I of", "Hanyoung", "Weekly", "Chen Yuan", "Chao Tian",
        /*40*/ "Chao Lei", "Wen Chung", "Cai public", "Wu four jade", "Wind, Forest,",
        /*45*/ "Peter Yu", "Land Management Act", "GAO stem", "King of magic", "Xing Ba",
        /*50*/ "YEUNG Sum", "Li Xin", "Xiao l", "Cao Ling", "Chen Jiugong",
        /*55*/ "Yao fewer Secretary", "Xu Jiao", "Gong Qian", "Pang Hong", "Gou Zhang",
        /*60*/ "Completion of ring", "Liu Fu", "Yanjiao", "Zhang Qian", "Kongxuan",
        /*65*/ "High following can", "Qiu cited", "Xu Shan", "Qianbao", "High U.S.",
        /*70*/ "Bao-", "Magic ritual Sea", "Magic ritual Green", "Magic ceremony beast", "Marfan",
        /*75*/ "Magic Lihong", "Jiao Long", "Song Lu", "Ge side", "Blue Tiger",
        /*80*/ "Chong Ying Biao", "Huang Yuan-ji", "Chong Houhu", "Xu Fang", "Long Angelina",
        /*85*/ "Dong Ling", "Xu cover", "Ma", "Guo Chen", "Hong Yuan",
        /*90*/ "Kim large l", "Chang Hao", "Zhu Xi true", "Wear ceremony", "Yeung",
        /*95*/ "Wu Long", "Schrodinger", "I Germany", "Corner", "Zhao white high",
        /*100*/ "I reached", "I trillion", "Yu Hualong", "Yancheng Xiu", "Hu Hei Mei",
        /*105*/ "Berlin", "Gui people", "Lei Peng", "Lei Kun", "D policy",
        /*110*/ "Lu Renjie", "King Zhou", "Daji", "Gongming"
    };

    // === Gameplay tips ===
    public static final String[] skillHelpTexts = {
        "3 : Invincible cut , chopped 1 : BrightShadow Bot , 7 keys : magic weapon skills",
        "BrightShadow Bot cut with the Golden Gang India to play its true power",
        "Blast and India can not only increase the movement speed, and better enhance the upper limit of the invincible chop attack",
        "Automatically destroy the enemy 's soul can be used to upgrade a magic weapon",
        "Drop the ore can be used to upgrade weapons and destroy the enemy",
        "Can be equipped with up to 2 properties of magic and 1 skill magic weapon",
        "Pass through mode the upper left corner of the screen to display numbers , indicates that the crossing time-limited",
        "Press 9 to view a small map",
        "Flames standard upgrade not only more powerful and more likely to hit the enemy",
        "The clear water ball repeatedly hit the same target",
        "Mixed day Aya player is invincible state to move freely",
        "The whirlwind of wind and thunder wing sustained damage on the enemy , lightning hit the enemy fell to the ground",
        "Evocation streamers can not only damage the enemy , but also to add their own value of life",
        "Fan -day India will only damage the enemy of the current screen",
        "Places strong stone upgrade is not only more powerful will increase the duration",
        "Playing Kamimuchi damage and enemies to the value of life , even if God is also very difficult to survive on",
        "Gods can attack the same target 3 times",
        "Challenge mode can be faster access to the soul and the ore",
        "The Fenglei wing need the thunder sword rose to 3 in order to",
        "Violent India needs blood to drink knife rose to 3 in order to",
        "Attack power is not the sole criterion for selection of weapons"
    };

    // === SMS / Payment ===
    public static final String phoneNumberOne = "13000000000";
    /**
     * Kept as a String, so the exact characters are used as written. Nothing in this class
     * combines it with the number fields around it; any message built from these fields is
     * assembled by the caller.
     */
    public static final String smsCodeA = "YOUR_SMS_CODE";
    /**
     * A digit string rather than an int or long, which keeps any leading zeros and cannot overflow
     * however many digits it has. The same holds for phoneNumberOne above.
     */
    public static final String shortCodeNumber = "106000000";
    /**
     * Named to go with shortCodeNumber. Both are independent constants, so changing one never
     * updates the other.
     */
    public static final String shortCodeKeyword = "YOUR_SMS_KEYWORD";
    /**
     * Written as Unicode escapes, which the compiler turns into the characters themselves. The
     * source file stays ASCII while the runtime String holds non-Latin text, and length() counts
     * one UTF-16 unit per escape here.
     */
    public static final String smsSendingText = "\u77ed\u4fe1\u53d1\u9001\u4e2d...";
    /**
     * Same escape form as smsSendingText. It has no %n% marker, so it is a single segment wherever
     * the caller splits on that token.
     */
    public static final String smsFailedText = "\u77ed\u4fe1\u53d1\u9001\u5931\u8d25\uff01\u8bf7\u68c0\u67e5\u7f51\u7edc\uff0c\u8c22\u8c22\u60a8\u7684\u652f\u6301\uff01";
    /**
     * Also a single segment with no %n% marker, stored as its own literal. No other field here is
     * derived from it.
     */
    public static final String smsSuccessText = "\u77ed\u4fe1\u53d1\u9001\u5b8c\u6bd5\uff01\u8c22\u8c22\u60a8\u7684\u652f\u6301\uff01";
    /**
     * Mixes escaped characters with ASCII digits and exactly one %n% marker, so splitting on the
     * marker gives two segments: the text up to the digits and the remainder after them.
     */
    public static final String smsThanksText = "\u611f\u8c22\u60a8\u7684\u652f\u6301\u3002\u5ba2\u670d\u7535\u8bdd\uff1a000-00000000%n%\u60a8\u5c06\u9009\u62e9\u4f7f\u7528\u7531\u6837\u672c\u670d\u52a1\u5546\u63d0\u4f9b\u7684\u8d44\u8baf\u4e2d\u5fc3\u4e1a\u52a1\uff0c\u4fe1\u606f\u8d391\u5143/\u6761\uff0c\u7ee7\u7eed\u70b9\u64ad\u5f00\u59cb\u4eab\u53d7\u670d\u52a1\uff0c\u8fd4\u56de\u5219\u4e0d\u6263\u8d39\u3002\u5ba2\u670d\u7535\u8bdd\uff1a00000000000\u3002";

    // === Purchase descriptions ===
    public static final String[] purchaseDescriptions = {
        /*0*/ "Ginger teeth Gods want to experience the whole way?Want to know the outcome of the small teeth, tidal and small leopard ?Only 4 yuan can immediately open and start a wonderful adventure !",
        /*1*/ "The purchase of materials, upgrade weapons required ore * 100 began with * 30 rock god * 5",
        /*2*/ "The purchase of materials needed to upgrade treasures red soul * 200 Lan soul * 50 gold soul * 5",
        /*3*/ "Directly improve the character level 3 (level limit is reached , invalid) , so that people attribute a higher , more sustained combat capability , break through the barrier more easily !",
        /*4*/ "Will be able to permanently get double experience, upgrades easier !Re game , this feature still exist.",
        /*5*/ "Permanent character level cap from 15 to 30 !Re game , this feature still exist.",
        /*6*/ "You can immediately make a full blood full of magic state of resurrection, and presented the character level rating by a",
        /*7*/ "The release of the Jedi [ days off ] , and instantly destroy all enemies in the currentAnd randomly presented to upgrade weapons and magic needed to precious stones or soul !",
        /*8*/ "You can activate the [ Plough knife ] grade level 5 %n% attack power +250 %n% the value of life +200%n% the energy value of +50 %n% crit rate +10 !",
        /*9*/ "Activate the dragon knife grade level 5 %n% attack power +350 %n% the value of life +400 %n% the energy value of +60%n% crit rate +12",
        /*10*/ "Activation [ Prodigy knife] grade level 5 %n% attack power +450 %n% +600 %n% the value of life energy value of +70%n% crit rate +15",
        /*11*/ "Activation of the Moye sword grade level 5 %n% attack power +550 %n% +800 % of the value of life %n% the energy value of +80 %n% crit rate +17",
        /*12*/ "You can activate the sealed sword rating level 5 %n % attack power +650 %n% of life and the value of +1000 %n% the energy value of +100%n% crit rate +20"
    };

    // === Unlock failure messages ===
    public static final String[] unlockFailureMessages = {
        /*0*/ "You have to open the full game",
        /*1*/ "",
        /*2*/ "",
        /*3*/ "Character level reached the maximum",
        /*4*/ "You have to open the double experience",
        /*5*/ "You have to open the level cap"
    };

    // === Unlock descriptions ===
    public static final String[] unlockDescriptions = {
        /*0*/ "Open all crossing of the game",
        /*1*/ "Increase to upgrade weapons and required materials : ore * 100 began with * 30 jinseki * 5",
        /*2*/ "To increase the materials needed to upgrade treasures : red soul * 200 Lan soul * 50 gold soul * 5",
        /*3*/ "Directly improve the character level 3",
        /*4*/ "Permanent access to the double experience",
        /*5*/ "The character level cap from 15 to 30"
    };

    // === Character level / purchaseOptions ===
    public static final String levelCapNote = "%n% of your current character level / level cap :";
    /**
     * Indices 0 to 5 line up with unlockDescriptions, unlockFailureMessages and the first six
     * purchaseDescriptions: index 3 is the level upgrade in all four, and index 5 raises the cap
     * from 15 to 30. unlockFailureMessages has empty text at 1 and 2, the material purchases.
     * purchaseDescriptions continues to index 12. Entries 8 to 12 cover Plough knife through
     * Sealed sword, which are equipmentNames 5 to 9. Attack rises by 100 from +250 to +650, life
     * by 200 from +200 to +1000, and crit goes 10, 12, 15, 17, 20.
     */
    public static final String[] purchaseOptions = {
        /*0*/ "To activate the full version",
        /*1*/ "Purchase of precious stones",
        /*2*/ "Purchase of the soul",
        /*3*/ "Figures upgrade",
        /*4*/ "Double Experience",
        /*5*/ "The level cap"
    };

    // === Resurrection options ===
    public static final String[] resurrectionOptions = { "resurrection Place", "back" };

    // === Skill release note ===
    public static final String daJiReleaseNote = "* Key release [ days Jedi off ]";

    /**
     * Ten byte values in ascending order, jumping from 7 to 10. As bytes they widen to int in
     * comparisons and arithmetic, and any value added must fit in -128 to 127.
     */
    public static final byte[] keyCodes = { 0, 1, 2, 3, 4, 5, 6, 7, 10, 11 };

    /**
     * Stored as Unicode escapes like the SMS texts, with a short ASCII run kept literally inside.
     * It carries no %n% marker, so it is one segment.
     */
    public static final String exitWapConfirm = "\u662f\u5426\u5173\u95ed\u6e38\u620f\u8f6f\u4ef6\u8fdb\u5165Wap\u7f51\u7ad9\uff1f";
    /**
     * Another escaped string with no %n% marker. Its full length counts one UTF-16 unit per
     * escape, which matters if the screen that shows it measures or wraps text by character count.
     */
    public static final String freeDownloadWarning = "\u6e29\u99a8\u63d0\u793a\uff1a\u514d\u8d39\u4e0b\u8f7d\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u6e38\u620f\u8fc7\u7a0b\u4e2d\u4f1a\u6536\u53d6\u90e8\u5206\u529f\u80fd\u8d39\uff0c\u5177\u4f53\u8d44\u8d39\u6e38\u620f\u4e2d\u4f1a\u63d0\u793a\u786e\u8ba4\uff01";

    // === Promoted product names ===
    public static final String[] bonusNames = { "Jay Chou Capricorn", "Warrior armor" };

    // === Promo texts ===
    public static final String[] promoTexts = {
        "\u5468\u8463\u4e13\u8f91\u539f\u5473\u91cd\u73b0\uff0c\u7535\u821e\u97f3\u4e50\u5feb\u611f\u51b2\u51fb%n%\u514d\u8d39\u4e0b\u8f7d\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09",
        "Dared to challenge the dark world ?Download armor surprises !"
    };
}
