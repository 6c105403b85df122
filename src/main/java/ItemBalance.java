/**
 * Configures combat stats and the three effect slots on a Session from its typeId, scaled by the
 * current stage level, and rebuilds the stats of types 5 and below from their level plus item and
 * upgrade bonuses. configure resets the effect slots and fills stats for each type. It then caches
 * a texture, adds rewards and endless-mode changes by tier, and applies range-based moveMode
 * overrides. initBattle makes level- and area-dependent tweaks and, for low type ids, calls
 * computeEffects and applyBonus, which change both the Session and state shared through
 * GameConstants and GameCanvas.statDisplay. The class also holds a table of int pairs and small
 * lookups that turn a map and script into a dialogue id or a list of talk slots.
 */
public final class ItemBalance
{
    /**
     * Extra percentage for effect1Value in initBattle. It is reset to 0 there and set to grade *
     * 30 by applyBonus slot 1, so grade 2 gives 60 and effect1Value = power * (50 + 60) / 100.
     */
    static byte bonus = 0;
    private static final short[][][] emptyTable = new short[0][][];
    /**
     * 35 groups of two-int pairs. Across the groups the second values count up from 0 to 220 one
     * by one, except that the first group holds 0 and then 213 to 215, and after 212 the count
     * resumes at 216. The first values lie between 0 and 16.
     */
    public static final int[][][] dialogueTable =
    {
        {
            {
                0, 0
            },
            {
                2, 213
            },
            {
                0, 214
            },
            {
                2, 215
            }
        },
        {
            {
                1, 1
            },
            {
                0, 2
            },
            {
                1, 3
            },
            {
                0, 4
            }
        },
        {
            {
                2, 5
            },
            {
                0, 6
            },
            {
                2, 7
            },
            {
                0, 8
            },
            {
                2, 9
            },
            {
                0, 10
            },
            {
                2, 11
            },
            {
                0, 12
            }
        },
        {
            {
                0, 13
            },
            {
                0, 14
            }
        },
        {
            {
                3, 15
            },
            {
                0, 16
            },
            {
                3, 17
            },
            {
                0, 18
            },
            {
                3, 19
            }
        },
        {
            {
                0, 20
            }
        },
        {
            {
                0, 21
            },
            {
                4, 22
            },
            {
                0, 23
            },
            {
                4, 24
            },
            {
                0, 25
            },
            {
                4, 26
            },
            {
                0, 27
            },
            {
                4, 28
            },
            {
                0, 29
            },
            {
                4, 30
            },
            {
                0, 31
            },
            {
                4, 32
            }
        },
        {
            {
                4, 33
            },
            {
                0, 34
            },
            {
                4, 35
            },
            {
                0, 36
            },
            {
                4, 37
            },
            {
                0, 38
            },
            {
                4, 39
            }
        },
        {
            {
                5, 40
            },
            {
                0, 41
            },
            {
                5, 42
            },
            {
                0, 43
            }
        },
        {
            {
                6, 44
            },
            {
                0, 45
            },
            {
                6, 46
            },
            {
                0, 47
            },
            {
                6, 48
            },
            {
                0, 49
            },
            {
                6, 50
            }
        },
        {
            {
                5, 51
            },
            {
                7, 52
            },
            {
                0, 53
            },
            {
                5, 54
            },
            {
                0, 55
            },
            {
                7, 56
            },
            {
                0, 57
            }
        },
        {
            {
                8, 58
            },
            {
                7, 59
            },
            {
                8, 60
            },
            {
                7, 61
            },
            {
                8, 62
            },
            {
                0, 63
            },
            {
                8, 64
            },
            {
                0, 65
            }
        },
        {
            {
                8, 66
            },
            {
                7, 67
            },
            {
                0, 68
            },
            {
                8, 69
            },
            {
                0, 70
            }
        },
        {
            {
                5, 71
            },
            {
                0, 72
            },
            {
                5, 73
            },
            {
                0, 74
            },
            {
                5, 75
            },
            {
                0, 76
            }
        },
        {
            {
                9, 77
            },
            {
                0, 78
            },
            {
                9, 79
            }
        },
        {
            {
                5, 80
            },
            {
                0, 81
            },
            {
                5, 82
            },
            {
                0, 83
            },
            {
                5, 84
            },
            {
                0, 85
            }
        },
        {
            {
                0, 86
            },
            {
                2, 87
            },
            {
                0, 88
            },
            {
                2, 89
            },
            {
                2, 90
            },
            {
                0, 91
            },
            {
                2, 92
            },
            {
                0, 93
            },
            {
                2, 94
            },
            {
                0, 95
            },
            {
                2, 96
            },
            {
                0, 97
            }
        },
        {
            {
                10, 98
            },
            {
                0, 99
            },
            {
                10, 100
            },
            {
                0, 101
            },
            {
                10, 102
            }
        },
        {
            {
                0, 103
            },
            {
                11, 104
            },
            {
                0, 105
            },
            {
                11, 106
            },
            {
                0, 107
            },
            {
                11, 108
            },
            {
                0, 109
            }
        },
        {
            {
                12, 110
            },
            {
                5, 111
            },
            {
                0, 112
            },
            {
                5, 113
            },
            {
                0, 114
            }
        },
        {
            {
                0, 115
            },
            {
                13, 116
            },
            {
                0, 117
            },
            {
                13, 118
            }
        },
        {
            {
                8, 119
            },
            {
                0, 120
            },
            {
                8, 121
            },
            {
                0, 122
            },
            {
                8, 123
            },
            {
                0, 124
            }
        },
        {
            {
                8, 125
            },
            {
                0, 126
            },
            {
                8, 127
            },
            {
                0, 128
            }
        },
        {
            {
                5, 129
            },
            {
                0, 130
            },
            {
                5, 131
            },
            {
                0, 132
            },
            {
                5, 133
            },
            {
                0, 134
            }
        },
        {
            {
                0, 135
            },
            {
                4, 136
            },
            {
                0, 137
            },
            {
                4, 138
            },
            {
                0, 139
            },
            {
                4, 140
            },
            {
                0, 141
            },
            {
                4, 142
            },
            {
                0, 143
            },
            {
                4, 144
            },
            {
                0, 145
            },
            {
                4, 146
            },
            {
                0, 147
            },
            {
                4, 148
            },
            {
                0, 149
            }
        },
        {
            {
                4, 150
            },
            {
                0, 151
            },
            {
                4, 152
            },
            {
                0, 153
            },
            {
                4, 154
            },
            {
                0, 155
            },
            {
                4, 156
            },
            {
                0, 157
            },
            {
                4, 158
            },
            {
                0, 159
            }
        },
        {
            {
                0, 160
            },
            {
                14, 161
            },
            {
                0, 162
            },
            {
                14, 163
            },
            {
                0, 164
            },
            {
                14, 165
            }
        },
        {
            {
                14, 166
            },
            {
                0, 167
            },
            {
                14, 168
            },
            {
                0, 169
            },
            {
                14, 170
            },
            {
                0, 171
            },
            {
                14, 172
            },
            {
                0, 173
            },
            {
                14, 174
            }
        },
        {
            {
                15, 175
            },
            {
                0, 176
            },
            {
                15, 177
            },
            {
                0, 178
            },
            {
                15, 179
            }
        },
        {
            {
                15, 180
            },
            {
                0, 181
            },
            {
                15, 182
            },
            {
                0, 183
            },
            {
                16, 184
            }
        },
        {
            {
                15, 185
            },
            {
                0, 186
            },
            {
                15, 187
            },
            {
                14, 188
            },
            {
                15, 189
            },
            {
                0, 190
            },
            {
                14, 191
            },
            {
                0, 192
            },
            {
                15, 193
            },
            {
                14, 194
            },
            {
                0, 195
            },
            {
                15, 196
            },
            {
                14, 197
            },
            {
                15, 198
            },
            {
                14, 199
            },
            {
                0, 200
            },
            {
                2, 201
            },
            {
                0, 202
            },
            {
                2, 203
            },
            {
                0, 204
            },
            {
                2, 205
            },
            {
                0, 206
            },
            {
                2, 207
            },
            {
                0, 208
            },
            {
                2, 209
            },
            {
                0, 210
            },
            {
                2, 211
            },
            {
                0, 212
            }
        },
        {
            {
                2, 216
            }
        },
        {
            {
                2, 217
            }
        },
        {
            {
                2, 218
            },
            {
                2, 219
            }
        },
        {
            {
                2, 220
            }
        }
    };

    // Clears the three effect slots of the session to their defaults.
    public static void reset(Session session)
    {
        // Each slot has eight fields: Step defaults to 1, Base to 100 and the rest to 0. Other
        // Session fields such as health, speed and accuracy are left untouched.
        session.effect1Value = 0;
        session.effect1Chance = 0;
        session.effect1Amount = 0;
        session.effect1MinTurns = 0;
        session.effect1MaxTurns = 0;
        // configure cases that leave Step or Base unset inherit these values, so case 16's effect1
        // has Step 1 and case 30's effect3 keeps Ratio 0 and Base 100.
        session.effect1Step = 1;
        session.effect1Ratio = 0;
        session.effect1Base = 100;
        session.effect2Value = 0;
        session.effect2Chance = 0;
        session.effect2Amount = 0;
        session.effect2MinTurns = 0;
        session.effect2MaxTurns = 0;
        session.effect2Step = 1;
        session.effect2Ratio = 0;
        session.effect2Base = 100;
        session.effect3Value = 0;
        session.effect3Chance = 0;
        session.effect3Amount = 0;
        session.effect3MinTurns = 0;
        session.effect3MaxTurns = 0;
        session.effect3Step = 1;
        session.effect3Ratio = 0;
        session.effect3Base = 100;
    }

    /**
     * Sets a Session's stats for its typeId at the current stage. Only the effect slots are reset,
     * so fields that a case adds to with += (speed, health, accuracy) start from whatever the
     * Session already held. After the switch, shared steps run in order: texture caching for types
     * 6 to 35, reward and endless-mode changes by tier, moveMode 0 for two id ranges, and a final
     * override for types 85 and up. A type with no case keeps its old stats apart from those later
     * steps.
     */
    public static void configure(Session session)
    {
        // Stage level is levelIndex plus one, capped at 100 with no lower bound: levelIndex 0
        // gives 1 and 250 gives 100. Every level formula below uses it.
        int stageLevel = GameConstants.levelIndex + 1;
        if (stageLevel > 100)
        {
            stageLevel = 100;
        }

        // Reset runs before the switch, so effect values from an earlier configure of the same
        // Session cannot survive into a type that leaves a slot unset.
        reset(session);
        switch (session.typeId)
        {
            // Only effect slots are set here. The effect1 values restate reset's zeros, and
            // effect2 gets Amount -1 with both turn limits at 3.
            case 0:
                session.effect1Value = 1;
                session.effect1Amount = 0;
                session.effect1MinTurns = 0;
                session.effect1MaxTurns = 0;
                session.effect2Value = 1;
                session.effect2Amount = -1;
                session.effect2MinTurns = 3;
                session.effect2MaxTurns = 3;
                break;

            case 6:
                // Most stat cases place the anchor at offset (4, -18). The groups from 70 up use
                // offsetX 5 instead, and types 85 and up are put back to 4 after the switch.
                session.anchor.offsetY = -18;
                session.anchor.offsetX = 4;
                session.moveMode = 2;
                session.layer = 3;
                session.size = 48;
                session.active = 1;
                session.speed = 3;
                session.range = 300;
                session.radius = 32;
                session.accuracy = 40;
                session.hitRate = 75;
                // Health is a base of 400 plus 50 per level, scaled by (100 + 5 per level) percent
                // with integer division. Level 1 gives 450 * 105 / 100 = 472, and level 100 gives
                // 5400 * 600 / 100 = 32400.
                session.health = (400 + stageLevel * 50) * (100 + stageLevel * 5) / 100;
                // Level 1 gives 44 and level 100 gives 1430, well inside the short range.
                session.power = (short)(30 + stageLevel * 14);
                break;

            case 7:
                session.anchor.offsetY = -18;
                session.anchor.offsetX = 4;
                session.moveMode = 2;
                session.layer = 3;
                session.size = 48;
                session.active = 1;
                session.speed = 3;
                session.range = 300;
                session.radius = 48;
                session.accuracy = 35;
                session.hitRate = 75;
                // Evaluated left to right with truncation at each division: level 1 gives 450 * 8
                // / 10 = 360, then 360 * 105 / 100 = 378.
                session.health = (400 + stageLevel * 50) * 8 / 10 * (100 + stageLevel * 5) / 100;
                // 60 * 60 * 2 is 7200. effect1Value is a constant for this type, while
                // effect1Amount scales with level (45 at level 1).
                session.effect1Value = 60 * 60 * 2;
                session.effect1Chance = 90;
                session.effect1Amount = (short)(30 + stageLevel * 15);
                session.effect1MinTurns = 14;
                session.effect1MaxTurns = 14;
                session.effect1Step = 1;
                session.effect1Ratio = 100;
                session.effect1Base = 100;
                break;

            case 8:
                session.anchor.offsetY = -18;
                session.anchor.offsetX = 4;
                session.moveMode = 2;
                session.layer = 3;
                session.size = 48;
                session.active = 1;
                session.speed = 4;
                session.range = 300;
                session.radius = 48;
                session.accuracy = 30;
                session.hitRate = 80;
                // Same health as case 6, but power grows by 15 per level instead of 14, so level
                // 10 gives 180.
                session.health = (400 + stageLevel * 50) * (100 + stageLevel * 5) / 100;
                session.power = (short)(30 + stageLevel * 15);
                break;

            case 9:
                session.anchor.offsetY = -18;
                session.anchor.offsetX = 4;
                session.moveMode = 2;
                session.layer = 3;
                session.size = 48;
                session.active = 1;
                session.speed = 4;
                session.range = 300;
                session.radius = 48;
                session.accuracy = 30;
                session.hitRate = 90;
                // The 11/10 scale is applied first: level 1 gives 450 * 11 / 10 = 495, then 495 *
                // 105 / 100 = 519.
                session.health = (400 + stageLevel * 50) * 11 / 10 * (100 + stageLevel * 5) / 100;
                session.power = (short)(30 + stageLevel * 17);
                // Here the level formula goes into effect1Value, with Amount and both turn limits
                // at 0, whereas case 7 put a constant in Value and the level term in Amount. Level
                // 2 gives 60.
                session.effect1Value = (short)(30 + 15 * stageLevel);
                session.effect1Chance = 20;
                session.effect1Amount = 0;
                session.effect1MinTurns = 0;
                session.effect1MaxTurns = 0;
                session.effect1Step = 1;
                session.effect1Ratio = 100;
                session.effect1Base = 100;
                break;

            case 10:
                session.anchor.offsetY = -18;
                session.anchor.offsetX = 4;
                session.moveMode = 2;
                session.layer = 3;
                session.size = 48;
                session.active = 1;
                session.speed = 3;
                session.range = 300;
                session.radius = 64;
                session.accuracy = 30;
                session.hitRate = 85;
                session.health = (400 + stageLevel * 50) * 11 / 10 * (100 + stageLevel * 5) / 100;
                // Level 1 gives power 31, and the effect1Amount below gives 29.
                session.power = (short)(20 + stageLevel * 11);
                session.effect1Value = 7000;
                session.effect1Chance = 90;
                session.effect1Amount = (short)(20 + stageLevel * 9);
                session.effect1MinTurns = 4;
                session.effect1MaxTurns = 4;
                session.effect1Step = 1;
                session.effect1Ratio = 100;
                session.effect1Base = 100;
                // Only effect3's Value and MinTurns change. Its Chance, Amount and MaxTurns stay
                // 0, Step stays 1, and Ratio and Base stay 0 and 100 from reset.
                session.effect3Value = 10001;
                session.effect3MinTurns = 35;
                break;

            case 16:
                session.anchor.offsetY = -18;
                session.anchor.offsetX = 4;
                session.moveMode = 2;
                session.layer = 3;
                session.size = 48;
                session.active = 1;
                session.speed = 5;
                session.range = 300;
                session.radius = 58;
                session.accuracy = 30;
                session.hitRate = 90;
                // The base is tripled before the percentage: level 1 gives 450 * 3 = 1350, then
                // 1350 * 105 / 100 = 1417.
                session.health = (400 + stageLevel * 50) * 3 * (100 + stageLevel * 5) / 100;
                // 20 * L * 17 is always a multiple of 20, so this is exactly 50 + 17L; level 10
                // gives 220.
                session.power = (short)(50 + 20 * stageLevel * 17 / 20);
                session.effect1Value = 7100;
                session.effect1Chance = 90;
                // Likewise 30 * L * 18 / 20 is exactly 27L, so level 10 gives 50 + 270 = 320.
                session.effect1Amount = (short)(50 + 30 * stageLevel * 18 / 20);
                session.effect1MinTurns = 8;
                session.effect1MaxTurns = 8;
                session.effect1Ratio = 100;
                session.effect1Base = 100;
                // This must follow the health line above because it reads the value just computed.
                // Level 1 gives -(1417 / 6) = -236, and level 100 health of 97200 gives -16200,
                // which fits a short.
                session.effect3Value = (short)(-(session.health / 6));
                session.effect3Chance = 50;
                session.effect3Amount = 0;
                session.effect3MinTurns = 3;
                session.effect3MaxTurns = 20;
                // Step 8 replaces reset's default of 1 for effect3 only; effect1Step stays 1.
                session.effect3Step = 8;
                session.effect3Ratio = 100;
                session.effect3Base = 100;
                break;

            case 17:
                session.anchor.offsetY = -18;
                session.anchor.offsetX = 4;
                session.moveMode = 2;
                session.layer = 3;
                session.size = 48;
                session.active = 1;
                session.speed = 5;
                session.range = 300;
                session.radius = 48;
                session.accuracy = 30;
                session.hitRate = 90;
                session.health = (400 + stageLevel * 50) * 3 * (100 + stageLevel * 5) / 100;
                session.power = (short)(50 + 20 * stageLevel * 16 / 20);
                // 15 * L * 14 / 20 is 10.5L truncated, so level 1 gives 50 + 10 = 60 and level 2
                // gives 50 + 21 = 71.
                session.effect1Value = (short)(50 + 15 * stageLevel * 14 / 20);
                session.effect1Chance = 60;
                session.effect1Amount = 0;
                session.effect1Ratio = 100;
                session.effect1Base = 100;
                // 30 * L * 18 / 20 is exactly 27L, so level 1 gives 77.
                session.effect2Value = (short)(50 + 30 * stageLevel * 18 / 20);
                session.effect2Chance = 40;
                session.effect2Amount = 12;
                // effect2 takes a turn range of 6 to 15 with Amount 12 and Ratio 0, while effect1
                // keeps both turn limits at reset's 0.
                session.effect2MinTurns = 6;
                session.effect2MaxTurns = 15;
                session.effect2Ratio = 0;
                session.effect2Base = 100;
                break;

            case 18:
                session.anchor.offsetY = -18;
                session.anchor.offsetX = 4;
                session.moveMode = 2;
                session.layer = 3;
                session.size = 48;
                session.active = 1;
                session.speed = 5;
                session.range = 300;
                session.radius = 80;
                session.accuracy = 30;
                session.hitRate = 90;
                session.health = (400 + stageLevel * 50) * 3 * (100 + stageLevel * 5) / 100;
                session.power = (short)(50 + 20 * stageLevel * 16 / 20);
                session.effect1Value = (short)(50 + 15 * stageLevel * 14 / 20);
                session.effect1Chance = 50;
                session.effect1Ratio = 100;
                session.effect1Base = 100;
                // 30 * L * 19 / 20 truncates: level 1 gives 570 / 20 = 28, so the value is 78.
                session.effect2Value = (short)(50 + 30 * stageLevel * 19 / 20);
                session.effect2Chance = 50;
                session.effect2Amount = 15;
                session.effect2MinTurns = 8;
                session.effect2MaxTurns = 15;
                session.effect2Ratio = 0;
                session.effect2Base = 100;
                break;

            case 19:
                session.anchor.offsetY = -18;
                session.anchor.offsetX = 4;
                session.moveMode = 2;
                session.layer = 3;
                session.size = 48;
                session.active = 1;
                session.speed = 5;
                session.range = 300;
                session.radius = 50;
                session.accuracy = 30;
                session.hitRate = 90;
                session.health = (400 + stageLevel * 50) * 3 * (100 + stageLevel * 5) / 100;
                session.power = (short)(50 + 20 * stageLevel * 16 / 20);
                // effect1 and effect2 share this Value formula (78 at level 1). effect1 adds a
                // turn range of 12 to 15 with Ratio 0, while effect2 keeps Amount and turns at 0
                // with Ratio 100.
                session.effect1Value = (short)(50 + 30 * stageLevel * 19 / 20);
                session.effect1Chance = 40;
                session.effect1Amount = 15;
                session.effect1MinTurns = 12;
                session.effect1MaxTurns = 15;
                session.effect1Ratio = 0;
                session.effect1Base = 100;
                session.effect2Value = (short)(50 + 30 * stageLevel * 19 / 20);
                session.effect2Chance = 50;
                session.effect2Ratio = 100;
                session.effect2Base = 100;
                break;

            case 26:
                session.anchor.offsetY = -18;
                session.anchor.offsetX = 4;
                session.moveMode = 2;
                session.layer = 3;
                session.size = 48;
                session.active = 1;
                session.speed = 6;
                session.range = 300;
                session.radius = 80;
                session.accuracy = 30;
                session.hitRate = 90;
                // The base is multiplied by ten before the percentage: level 1 gives 4500 * 105 /
                // 100 = 4725. At level 100 the product 54000 * 600 = 32,400,000 stays inside int
                // range before dividing.
                session.health = (400 + stageLevel * 50) * 10 * (100 + stageLevel * 5) / 100;
                // 20 * L * 21 / 20 is exactly 21L, so level 1 gives 71 and level 100 gives 2150.
                session.power = (short)(50 + 20 * stageLevel * 21 / 20);
                // 25 * L * 22 / 20 is 27.5L truncated: level 1 gives 550 / 20 = 27, so the value
                // is 77.
                session.effect1Value = (short)(50 + 25 * stageLevel * 22 / 20);
                session.effect1Chance = 60;
                session.effect1Amount = 0;
                session.effect1MinTurns = 0;
                session.effect1MaxTurns = 0;
                session.effect1Ratio = 0;
                session.effect1Base = 100;
                session.effect2Value = 7300;
                session.effect2Chance = 40;
                // The * 20 / 20 leaves -25L unchanged because the product divides exactly; level 4
                // gives -100.
                session.effect2Amount = (short)(-(25 * stageLevel) * 20 / 20);
                session.effect2MinTurns = 10;
                session.effect2MaxTurns = 10;
                session.effect2Ratio = 0;
                session.effect2Base = 100;
                session.effect3Value = 10000;
                session.effect3Chance = 30;
                session.effect3Ratio = 100;
                session.effect3Base = 100;
                break;

            case 27:
                session.anchor.offsetY = -18;
                session.anchor.offsetX = 4;
                session.moveMode = 2;
                session.layer = 3;
                session.size = 48;
                session.active = 1;
                session.speed = 6;
                session.range = 300;
                session.radius = 80;
                session.accuracy = 30;
                session.hitRate = 90;
                session.health = (400 + stageLevel * 50) * 10 * (100 + stageLevel * 5) / 100;
                session.power = (short)(50 + 20 * stageLevel * 20 / 20);
                session.effect1Value = (short)(50 + 25 * stageLevel * 22 / 20);
                session.effect1Chance = 50;
                session.effect1Amount = 0;
                session.effect1MinTurns = 0;
                session.effect1MaxTurns = 0;
                session.effect1Ratio = 100;
                session.effect1Base = 100;
                // 25 * L * 23 / 20 truncates: level 1 gives 575 / 20 = 28, so the value is 78.
                session.effect2Value = (short)(50 + 25 * stageLevel * 23 / 20);
                session.effect2Chance = 40;
                session.effect2Amount = 12;
                session.effect2MinTurns = 0;
                session.effect2MaxTurns = 13;
                session.effect2Ratio = 0;
                session.effect2Base = 100;
                session.effect3Value = 10000;
                session.effect3Chance = 30;
                session.effect3Ratio = 100;
                session.effect3Base = 100;
                break;

            case 28:
                session.anchor.offsetY = -18;
                session.anchor.offsetX = 4;
                session.moveMode = 2;
                session.layer = 3;
                session.size = 48;
                session.active = 1;
                session.speed = 6;
                session.range = 300;
                // All three effect slots are filled for this type. effect2 uses Step 3, and
                // effect3 sets Step to 1, which equals reset's default.
                session.radius = 128;
                session.accuracy = 30;
                session.hitRate = 90;
                session.health = (400 + stageLevel * 50) * 10 * (100 + stageLevel * 5) / 100;
                session.power = (short)(50 + 20 * stageLevel * 20 / 20);
                session.effect1Value = 7400;
                session.effect1Chance = 60;
                session.effect1Amount = (short)(50 + 25 * stageLevel * 22 / 20);
                session.effect1MinTurns = 7;
                session.effect1MaxTurns = 7;
                session.effect1Ratio = 100;
                session.effect1Base = 100;
                session.effect2Value = 8000;
                session.effect2Chance = 30;
                session.effect2Amount = (short)(-(25 * stageLevel) * 20 / 20);
                session.effect2MinTurns = 3;
                session.effect2MaxTurns = 16;
                session.effect2Step = 3;
                session.effect2Ratio = 0;
                session.effect2Base = 100;
                session.effect3Value = 7500;
                session.effect3Chance = 60;
                // 30 * L * 21 / 20 truncates: level 1 gives 630 / 20 = 31, so the value is 81.
                session.effect3Amount = (short)(50 + 30 * stageLevel * 21 / 20);
                session.effect3MinTurns = 6;
                session.effect3MaxTurns = 6;
                session.effect3Step = 1;
                session.effect3Ratio = 100;
                session.effect3Base = 100;
                break;

            case 29:
                session.anchor.offsetY = -18;
                session.anchor.offsetX = 4;
                session.moveMode = 2;
                session.layer = 3;
                session.size = 48;
                session.active = 1;
                session.speed = 5;
                session.range = 300;
                session.radius = 120;
                session.accuracy = 30;
                session.hitRate = 96;
                session.health = (400 + stageLevel * 50) * 10 * (100 + stageLevel * 5) / 100;
                // There is no base term here: 20 * L * 16 / 20 is exactly 16L, so level 1 gives
                // 16.
                session.power = (short)(20 * stageLevel * 16 / 20);
                session.effect1Value = 7600;
                session.effect1Chance = 70;
                // 25 * L * 16 / 20 divides exactly to 20L.
                session.effect1Amount = (short)(25 * stageLevel * 16 / 20);
                session.effect1MinTurns = 11;
                session.effect1MaxTurns = 11;
                session.effect1Ratio = 0;
                session.effect1Base = 100;
                // 25 * L * 17 / 20 truncates: level 1 gives 425 / 20 = 21.
                session.effect2Value = (short)(25 * stageLevel * 17 / 20);
                session.effect2Chance = 30;
                session.effect2Amount = 0;
                session.effect2MinTurns = 0;
                session.effect2MaxTurns = 0;
                session.effect2Ratio = 0;
                session.effect2Base = 100;
                session.effect3Value = 10000;
                session.effect3Chance = 70;
                session.effect3Ratio = 100;
                session.effect3Base = 100;
                break;

            case 30:
                session.anchor.offsetY = -18;
                session.anchor.offsetX = 4;
                session.moveMode = 2;
                session.layer = 3;
                session.size = 48;
                session.active = 1;
                session.speed = 5;
                session.range = 300;
                session.radius = 60;
                session.accuracy = 30;
                session.hitRate = 100;
                session.health = (400 + stageLevel * 50) * 10 * (100 + stageLevel * 5) / 100;
                session.power = (short)(20 * stageLevel * 16 / 20);
                session.effect1Value = 7800;
                session.effect1Chance = 70;
                session.effect1Amount = (short)(25 * stageLevel * 17 / 20);
                session.effect1MinTurns = 9;
                session.effect1MaxTurns = 17;
                session.effect1Step = 3;
                session.effect1Ratio = 0;
                session.effect1Base = 100;
                session.effect2Value = 7900;
                session.effect2Chance = 30;
                // -(25L) * 16 / 20 divides exactly to -20L, so level 3 gives -60.
                session.effect2Amount = (short)(-(25 * stageLevel) * 16 / 20);
                session.effect2MinTurns = 6;
                session.effect2MaxTurns = 25;
                session.effect2Step = 4;
                session.effect2Ratio = 0;
                session.effect2Base = 100;
                // Taken from the health set above, before the endless-mode step quarters health
                // for types 26 to 35, so it reflects the full value. Level 1 gives -(4725 / 25) =
                // -189, and level 100 gives -(324000 / 25) = -12960.
                session.effect3Value = (short)(-(session.health / 25));
                session.effect3Chance = 80;
                session.effect3Amount = 0;
                session.effect3MinTurns = 3;
                session.effect3MaxTurns = 18;
                // effect3Ratio and effect3Base are not set in this case, so they stay 0 and 100
                // from reset.
                session.effect3Step = 1;
                break;

            case 31:
                session.anchor.offsetY = -18;
                session.anchor.offsetX = 4;
                session.moveMode = 2;
                session.layer = 3;
                session.size = 48;
                session.active = 1;
                session.speed = 5;
                session.range = 300;
                session.radius = 60;
                session.accuracy = 30;
                session.hitRate = 100;
                // The base is multiplied by twenty: level 1 gives 9000 * 105 / 100 = 9450, and
                // level 100 gives 108000 * 600 / 100 = 648000.
                session.health = (400 + stageLevel * 50) * 20 * (100 + stageLevel * 5) / 100;
                session.power = (short)(20 * stageLevel * 10 / 20);
                session.effect1Value = 7900;
                session.effect1Chance = 50;
                // Java integer division truncates toward zero, so level 1 gives -625 / 20 = -31,
                // while the positive effect2Amount below gives 31.
                session.effect1Amount = (short)(-(25 * stageLevel) * 25 / 20);
                session.effect1MinTurns = 1;
                session.effect1MaxTurns = 11;
                session.effect1Step = 3;
                session.effect1Ratio = 100;
                session.effect1Base = 100;
                session.effect2Value = 8100;
                session.effect2Chance = 100;
                session.effect2Amount = (short)(25 * stageLevel * 25 / 20);
                session.effect2MinTurns = 1;
                session.effect2MaxTurns = 1;
                session.effect2Step = 1;
                session.effect2Ratio = 100;
                session.effect2Base = 100;
                break;

            case 36:
            case 39:
            case 40:
                // Type 40 first fixes speed at 20 and reward at 0; the shared speed += 10 then
                // gives it 30. Types 36 and 39 add 10 to whatever speed they held. Reward stays 0
                // because the reward steps below only cover 6 to 35.
                if (session.typeId == 40)
                {
                    session.speed = 20;
                    session.reward = 0;
                }

                session.anchor.offsetY = -18;
                session.anchor.offsetX = 4;
                session.moveMode = 1;
                session.active = 1;
                // 20 * L * 15 / 10 is exactly 30L, so level 5 gives 150.
                session.power = (short)(20 * stageLevel * 15 / 10);
                session.speed += 10;
                session.accuracy = 100;
                break;

            case 37:
            case 38:
                session.anchor.offsetY = -18;
                session.anchor.offsetX = 4;
                session.moveMode = 2;
                // Unlike 36, 39 and 40, these set flags to 1 and accuracy to 0, and leave speed as
                // it was.
                session.flags = 1;
                session.active = 1;
                session.power = (short)(20 * stageLevel * 15 / 10);
                session.accuracy = 0;
                break;

            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
                session.anchor.offsetY = -18;
                session.anchor.offsetX = 4;
                // These set aiMode 2 but no moveMode. After the switch, types 41 to 47 get
                // moveMode 0, while 48 to 50 keep their previous moveMode.
                session.aiMode = 2;
                session.flags = 1;
                session.active = 1;
                break;

            case 51:
            case 54:
                // Type 54 starts health at 50 + 10L, so the += below makes it 100 + 20L (200 at
                // level 5). Type 51 adds 50 + 10L to its existing health instead.
                if (session.typeId == 54)
                {
                    session.health = 50 + stageLevel * 10;
                }

                session.anchor.offsetY = -18;
                session.anchor.offsetX = 4;
                session.moveMode = 2;
                session.flags = 1;
                session.layer = 3;
                session.health += 50 + stageLevel * 10;
                session.active = 1;
                break;

            case 52:
                session.anchor.offsetY = -18;
                session.anchor.offsetX = 4;
                session.moveMode = 2;
                session.flags = 1;
                session.layer = 4;
                session.size = 48;
                // This uses 40 per level and no percentage term: level 2 gives 480 * 15 / 10 =
                // 720.
                session.health = (400 + stageLevel * 40) * 15 / 10;
                session.active = 1;
                // Adds to the existing accuracy rather than setting it.
                session.accuracy += 40;
                session.power = (short)(20 * stageLevel * 15 / 10);
                break;

            case 61:
            case 62:
            case 63:
                // initBattle may later set moveMode to 0 for these types, depending on the area's
                // slot level.
                session.anchor.offsetY = -18;
                session.anchor.offsetX = 4;
                session.moveMode = 2;
                session.flags = 1;
                session.active = 1;
                break;

            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 83:
            case 84:
                // After the switch, every type here also gets moveMode 0 from the 70 to 84 range
                // check.
                session.anchor.offsetY = -18;
                session.anchor.offsetX = 5;
                session.aiMode = 3;
                session.layer = 3;
                session.speed = 20;
                session.active = 1;
                break;

            case 82:
            case 91:
            case 92:
            case 93:
            case 95:
            case 96:
            case 97:
            case 99:
            case 100:
                session.anchor.offsetY = -18;
                session.anchor.offsetX = 5;
                session.aiMode = 3;
                session.layer = 3;
                session.speed = 20;
                // For 91 to 100, the later override for types 85 and up sets active back to 1,
                // offsetX to 4, moveMode to 2 and flags to 1, keeping only aiMode, layer and speed
                // from here. Only type 82 ends with active 0, and it also gets moveMode 0 from the
                // 70 to 84 check.
                session.active = 0;
                break;

            case 94:
                session.anchor.offsetY = -18;
                session.anchor.offsetX = 5;
                session.aiMode = 3;
                session.layer = 3;
                // Speed 5 is the only value that differs from the group above, and this type also
                // receives the later override for types 85 and up.
                session.speed = 5;
                session.active = 0;
                break;

            case 98:
                session.anchor.offsetY = -18;
                session.anchor.offsetX = 5;
                session.aiMode = 3;
                session.layer = 3;
                // Speed 45 is the only difference here, and the override for 85 and up again
                // replaces active, anchor, moveMode and flags.
                session.speed = 45;
                session.active = 0;
                break;

            default:
                break;
        }

        // The texture for types 6 to 35 is loaded once and cached in spriteIds. -1 marks a slot
        // that is not yet loaded, and spriteIds must have at least 36 entries.
        if (session.typeId >= 6 && session.typeId <= 35 && GameConstants.spriteIds[session.typeId] == -1)
        {
            // The image name is "tx" followed by the decimal typeId, such as "tx12".
            GameConstants.spriteIds[session.typeId] = ImageBank.load("tx" + session.typeId);
        }

        if (session.typeId >= 6 && session.typeId <= 15)
        {
            // Reward is 25 per level plus 25, so level 1 gives 50 and level 100 gives 2525. The
            // next two tiers use 50 and 100 per step.
            session.reward = 25 + stageLevel * 25;
            if (GameConstants.endlessMode)
            {
                // In endless mode, maxHealth is copied from the health the switch computed, and
                // moveMode and aiMode are forced to 2.
                session.maxHealth = session.health;
                session.moveMode = 2;
                session.aiMode = 2;
            }
        }

        if (session.typeId >= 16 && session.typeId <= 25)
        {
            session.reward = 50 + stageLevel * 50;
            if (GameConstants.endlessMode)
            {
                session.maxHealth = session.health;
                session.moveMode = 2;
                session.aiMode = 2;
            }
        }

        if (session.typeId >= 26 && session.typeId <= 35)
        {
            session.reward = 100 + stageLevel * 100;
            if (GameConstants.endlessMode)
            {
                // Health is quartered before maxHealth copies it, so both hold the reduced value:
                // case 26 at level 1 goes from 4725 to 1181.
                session.health /= 4;
                session.maxHealth = session.health;
                session.moveMode = 2;
                session.aiMode = 2;
            }
        }

        // && binds tighter than ||, so this covers two separate ranges. It runs after the
        // endless-mode steps, which touch neither range.
        if (session.typeId >= 41 && session.typeId <= 47 || session.typeId >= 70 && session.typeId <= 84)
        {
            session.moveMode = 0;
        }

        if (session.typeId >= 85)
        {
            // This runs last, so for types 85 and up it overrides what any case above set for
            // these fields, including active 0 from the 91 to 100 cases.
            session.anchor.offsetY = -18;
            session.anchor.offsetX = 4;
            session.moveMode = 2;
            session.flags = 1;
            session.active = 1;
        }
    }

    /**
     * Adjusts a Session when a battle starts. Types 40, 61, 62 and 63 get level- or area-dependent
     * tweaks. Types 5 and below are rebuilt from GameConstants.level, item and upgrade bonuses are
     * added through computeEffects and applyBonus, and the totals are copied into
     * GameCanvas.statDisplay. For those types, each call also replaces the crit chance, energy
     * limit and bonus timers left in GameConstants by the previous call.
     */
    public static void initBattle(Session session)
    {
        switch (session.typeId)
        {
            case 40:
                // Only levels 50 to 125 inclusive are copied into accuracy. Other levels leave
                // accuracy as configure set it, which is 100 for type 40.
                if (session.level > 49 && session.level < 126)
                {
                    session.accuracy = session.level;
                }

                break;

            case 61:
                // Compares the ones digit of the area's slot level with the Session's level. A
                // slot level of 23 gives 3, so levels up to 3 get moveMode 0.
                if (GameConstants.slotLevels[GameConstants.areaIndex] % 10 >= session.level)
                {
                    session.moveMode = 0;
                }

                break;

            case 62:
            case 63:
                // Tests the tens and higher digits: any slot level from 10 up gives moveMode 0 for
                // types 62 and 63.
                if (GameConstants.slotLevels[GameConstants.areaIndex] / 10 > 0)
                {
                    session.moveMode = 0;
                }

                break;

            default:
                break;
        }

        // This branch also takes negative typeIds, since only the upper bound is checked.
        if (session.typeId <= 5)
        {
            // The display is cleared first so that entries no step below writes show 0. The clear
            // must also precede computeEffects and applyBonus, whose display writes have to
            // survive.
            for (int i = 0; i < GameCanvas.statDisplay.length; ++i)
            {
                GameCanvas.statDisplay[i] = 0;
            }

            session.level = GameConstants.level;
            session.anchor.offsetY = -18;
            session.anchor.offsetX = 5;
            session.moveMode = 2;
            session.layer = 3;
            session.size = 48;
            session.active = 0;
            session.speed = 8;
            // Base stats come from level alone: level 10 gives health 1550, power 100 and
            // critChance 10 * 2 / 5 = 4, before any bonus.
            session.health = 500 + session.level * 105;
            session.power = (short)(session.level * 10);
            GameConstants.critChance = (byte)(session.level * 2 / 5);
            GameConstants.maxEnergy = 100;

            // Timers are zeroed so that only the upgrade slots applied below can set them.
            for (int i = 0; i < GameConstants.bonusTimers.length; ++i)
            {
                GameConstants.bonusTimers[i] = 0;
            }

            // Only applyBonus slot 1 sets bonus, so it is cleared here to keep a value from an
            // earlier call out of effect1Value.
            bonus = 0;
            // Passing grade 0 makes computeEffects look up the item's stored grade in
            // achievedFlags[0] when bonusTable[0] is 0 to 9.
            computeEffects(session, GameConstants.bonusTable[0], (byte)0);
            // Upgrades are applied after the item, so the percentage gains of slots 0 and 1 scale
            // health and power that already include the item.
            applyBonus(session, GameConstants.bonusTable[1]);
            applyBonus(session, GameConstants.bonusTable[2]);
            // Power 400 with bonus 30 gives 400 * 80 / 100 = 320. effect2Value on the next line
            // equals power, because * 10 / 10 is exact.
            session.effect1Value = (short)(session.power * (50 + bonus) / 100);
            session.effect2Value = (short)(session.power * 10 / 10);
            // Written after all bonuses, so these entries show final totals beside the per-source
            // gains stored by computeEffects and applyBonus.
            GameCanvas.statDisplay[0] = session.health;
            GameCanvas.statDisplay[3] = GameConstants.maxEnergy;
            GameCanvas.statDisplay[5] = session.power;
            GameCanvas.statDisplay[8] = GameConstants.critChance;
            GameCanvas.statDisplay[11] = session.speed;
            // Copied last so that maxHealth includes the item and upgrade health changes.
            session.maxHealth = session.health;
        }
    }

    /**
     * Returns what an item of type 0 to 9 gives, as {power, crit chance, health, energy limit}.
     * When session is not null, it also adds these gains to the session and to GameConstants.
     * Types 0 to 4 scale with grade, and types 5 to 9 give fixed values. Any other itemType
     * returns all zeros and changes nothing except the four display entries, which it sets to 0.
     */
    public static int[] computeEffects(Session session, byte itemType, byte grade)
    {
        int[] effects =
        {
            0, 0, 0, 0
        };
        // A grade below 1, including 0 and negatives, is replaced by the stored grade for types 0
        // to 9. A positive grade is used as given.
        if (grade < 1 && itemType >= 0 && itemType <= 9)
        {
            grade = GameConstants.achievedFlags[0][itemType];
        }

        // The second switch below repeats the same numbers into the returned array, so a null
        // session still gets the values without any state changing. The two switches must change
        // together.
        if (session != null)
        {
            switch (itemType)
            {
                case 0:
                    // Grade 2 adds 130 power and 20 crit chance.
                    session.power += 50 + 40 * grade;
                    GameConstants.critChance += 10 + grade * 5;
                    break;

                case 1:
                    session.power += 70 + 50 * grade;
                    GameConstants.critChance += 5 + grade * 4;
                    break;

                case 2:
                    // Grade 3 adds 280 power, 14 crit chance and 450 health.
                    session.power += 100 + 60 * grade;
                    GameConstants.critChance += 5 + grade * 3;
                    session.health += 150 * grade;
                    break;

                case 3:
                    session.power += 120 + 80 * grade;
                    GameConstants.critChance += 5 + grade * 2;
                    GameConstants.maxEnergy += 20 * grade;
                    break;

                case 4:
                    session.power += 150 + 120 * grade;
                    GameConstants.critChance += 5 + grade;
                    // Type 4 lowers health: grade 2 adds 390 power and 7 crit chance but removes
                    // 100 health.
                    session.health -= 50 * grade;
                    break;

                case 5:
                    // From type 5 on, the gains ignore grade.
                    session.power += 250;
                    GameConstants.critChance += 10;
                    GameConstants.maxEnergy += 50;
                    session.health += 200;
                    break;

                case 6:
                    session.power += 350;
                    GameConstants.critChance += 12;
                    GameConstants.maxEnergy += 60;
                    session.health += 400;
                    break;

                case 7:
                    session.power += 450;
                    GameConstants.critChance += 15;
                    GameConstants.maxEnergy += 70;
                    session.health += 600;
                    break;

                case 8:
                    session.power += 550;
                    GameConstants.critChance += 17;
                    GameConstants.maxEnergy += 80;
                    session.health += 800;
                    break;

                case 9:
                    session.power += 650;
                    GameConstants.critChance += 20;
                    GameConstants.maxEnergy += 100;
                    session.health += 1000;
                    break;
            }
        }

        // Index 0 is power, 1 crit chance, 2 health and 3 energy limit, matching the session
        // changes above.
        switch (itemType)
        {
            case 0:
                effects[0] = 50 + 40 * grade;
                effects[1] = 10 + grade * 5;
                break;

            case 1:
                effects[0] = 70 + 50 * grade;
                effects[1] = 5 + grade * 4;
                break;

            case 2:
                effects[0] = 100 + 60 * grade;
                effects[1] = 5 + grade * 3;
                effects[2] = 150 * grade;
                break;

            case 3:
                effects[0] = 120 + 80 * grade;
                effects[1] = 5 + grade * 2;
                effects[3] = 20 * grade;
                break;

            case 4:
                effects[0] = 150 + 120 * grade;
                effects[1] = 5 + grade;
                effects[2] = -(50 * grade);
                break;

            case 5:
                effects[0] = 250;
                effects[1] = 10;
                effects[3] = 50;
                effects[2] = 200;
                break;

            case 6:
                effects[0] = 350;
                effects[1] = 12;
                effects[3] = 60;
                effects[2] = 400;
                break;

            case 7:
                effects[0] = 450;
                effects[1] = 15;
                effects[3] = 70;
                effects[2] = 600;
                break;

            case 8:
                effects[0] = 550;
                effects[1] = 17;
                effects[3] = 80;
                effects[2] = 800;
                break;

            case 9:
                effects[0] = 650;
                effects[1] = 20;
                effects[3] = 100;
                effects[2] = 1000;
                break;
        }

        // The display entries take the gains in a different order: 1 is health, 4 energy, 6 power
        // and 9 crit chance.
        GameCanvas.statDisplay[1] = effects[2];
        GameCanvas.statDisplay[4] = effects[3];
        GameCanvas.statDisplay[6] = effects[0];
        GameCanvas.statDisplay[9] = effects[1];
        return effects;
    }

    /**
     * Applies upgrade slot 0 to 7 using its grade from achievedFlags[1]. Any other slot leaves
     * grade 0 and changes nothing.
     */
    public static void applyBonus(Session session, byte slot)
    {
        byte grade = 0;
        if (slot >= 0 && slot <= 7)
        {
            grade = GameConstants.achievedFlags[1][slot];
        }

        switch (slot)
        {
            case 0:
                // statDisplay[2] first holds the old health and then the difference, so it ends as
                // the gain. Health 1000 at grade 2 gains 1000 * 2 * 15 / 100 = 300.
                GameCanvas.statDisplay[2] = session.health;
                session.health += session.health * grade * 15 / 100;
                GameCanvas.statDisplay[2] = session.health - GameCanvas.statDisplay[2];
                break;

            case 1:
                GameCanvas.statDisplay[7] = session.power;
                // Adds ten percent of power per grade, truncated: power 400 at grade 3 gains 120,
                // and bonus becomes 90.
                session.power += session.power * grade / 10;
                GameCanvas.statDisplay[7] = session.power - GameCanvas.statDisplay[7];
                bonus = (byte)(grade * 30);
                break;

            case 2:
                // Slots 2, 3, 6 and 7 only store their grade, into bonusTimers 0, 1, 2 and 3
                // respectively.
                GameConstants.bonusTimers[0] = grade;
                break;

            case 3:
                GameConstants.bonusTimers[1] = grade;
                break;

            case 4:
                // Even grade 0 adds 1 speed. bonusTimers[4] runs 1, 3, 5 and so on as grade rises.
                session.speed += grade + 1;
                GameCanvas.statDisplay[12] = grade + 1;
                GameConstants.bonusTimers[4] = (byte)(1 + grade * 2);
                break;

            case 5:
                // Adds five crit chance per grade, so grade 4 adds 20, and the same amount goes to
                // the display.
                GameConstants.critChance += grade * 5;
                GameCanvas.statDisplay[10] = grade * 5;
                break;

            case 6:
                GameConstants.bonusTimers[2] = grade;
                break;

            case 7:
                GameConstants.bonusTimers[3] = grade;
                break;

            default:
                break;
        }
    }

    public static Effect findEffect(short id, byte kind)
    {
        return null;
    }

    /**
     * Only map 2 with NPC 1 gives a dialogue id: 2 when slot 1 has state 4, otherwise
     * 0. Every other pair gives -1.
     */
    public static final int dialogueFor(int mapId, int npcScriptId)
    {
        switch (mapId)
        {
            case 2:
                switch (npcScriptId)
                {
                    case 1:
                        // Reads shared slot state, so the result can change between calls with the
                        // same arguments.
                        if (SlotTable.slots[1].state == 4)
                        {
                            return 2;
                        }

                        return 0;

                    default:
                        return -1;
                }

            default:
                return -1;
        }
    }

    public static final int[] talkSlotsFor(int mapId, int npcScriptId)
    {
        // Entry 0 holds one more than the number of slot ids, which follow at index 1 and up. A
        // value of 1 means the list has no ids, and that is what is returned for any arguments.
        int[] list = new int[7];
        list[0] = 1;
        return list;
    }

    public static boolean hasTypeThree(int mapId, int npcScriptId)
    {
        // Returns true when any listed slot id below 102 has state 3. A header of 1 means there
        // are no ids, so the method returns false at once, which is the result for every list
        // talkSlotsFor currently builds.
        int[] list = talkSlotsFor(mapId, npcScriptId);
        if (list[0] == 1)
        {
            return false;
        }
        else
        {
            for (int i = 1; i < list[0]; ++i)
            {
                // The bound is tested before the lookup, so ids of 102 and up never index
                // SlotTable.slots.
                if (list[i] < 102 && SlotTable.slots[list[i]].state == 3)
                {
                    return true;
                }
            }

            return false;
        }
    }

    public static boolean hasTypeOne(int mapId, int npcScriptId)
    {
        // Same scan as hasTypeThree, but looking for state 1, and likewise false at once when the
        // header is 1.
        int[] list = talkSlotsFor(mapId, npcScriptId);
        if (list[0] == 1)
        {
            return false;
        }
        else
        {
            for (int i = 1; i < list[0]; ++i)
            {
                if (SlotTable.slots[list[i]].state == 1 && list[i] < 102)
                {
                    return true;
                }
            }

            return false;
        }
    }

    public static int parseValue(String text)
    {
        return 0;
    }
}
