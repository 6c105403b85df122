public final class GameConstants {

	GameCanvas host;
	Game world;
	/**
	 * -1 means no combo target yet.
	 */
	public static short focusIndex2 = -1;
	public static short comboTimer = -1;
	public static short comboDamage = -1;
	public static short damageTaken = -1;
	
	public static boolean useFirstHitEffect = true;
	
	public static byte[] bonusTimers = { 0, 0, 0, 0, 0, 0 };
	public static int accumulated = 0;
	public static byte[][] achievedFlags = { { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0 }, { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 } };
	public static int[] itemCounts = { 0, 0, 0, 0, 0, 0 };
	public static short attackBonus = 0;
	public static byte defenseBonus = 0;
	public static byte critChance = 0;
	public static byte critChanceBonus = 0;
	public static short effectTimer2 = 0;
	public static Session assets;
	
	public static short energy = 0;
	public static short maxEnergy = 100;
	public static short tick = 0;
	
	public static byte levelCap = 4;
	public static byte playerLevel = 0;
	
	protected int nextState2;
	
	public static short battleMode;
	
	public static int animDuration;
	public static boolean enabled = true;
	
	private String message;
	private short cursorSlot;
	
	byte subState = 0;
	
	public void tryAttack(int src, int dest){
		// These units cannot be damaged: kinds 6, 10 and 11, and kinds 7, 8 and 9 while their
		// variant lies in that unit's own range. A hero in those ranges is stunned for 3 turns
		// instead, but only while not already stunned.
		if(world.units[dest].kind != 6 && world.units[dest].kind != 10 && world.units[dest].kind != 11
				&& !(world.units[dest].kind == 7 && world.units[dest].variant >= world.units[dest].variantLow && world.units[dest].variant <= world.units[dest].variantHigh)
				&& !(world.units[dest].kind == 8 && world.units[dest].variant >= world.units[dest].altLow && world.units[dest].variant <= world.units[dest].altHigh)
				&& !(world.units[dest].kind == 9 && world.units[dest].variant >= world.units[dest].altLow2 && world.units[dest].variant <= world.units[dest].altHigh2)){
			// A stunned target can still be hit by the hero but ignores everyone else.
			if(world.units[dest].stunTurns > 0 && src != world.hero){
				return;
			}
			if(world.units[dest].maxHealth < 0 || world.units[dest].health < 0){
				return;
			}
			// Team 1 attackers may hurt only the unit they are targeting.
			if(world.units[src].team == 1 && world.units[src].target != dest){
				return;
			}
			// Stat 52 beating defence stat 50 gives a main attack. Failing that, stat 51 gives a
			// lesser one, which is upgraded to main only for the hero at levelCap.
			if(DrawUtil.compare(world.units[src].stat(52), world.units[dest].stat(50)) > 0){
				if(tryKnockback(src, dest)){
					applyAttack(src, dest, true);
					world.units[src].target = dest;
					// The defender turns on the attacker only if it had no target (-1).
					if(world.units[dest].target == -1){
						world.units[dest].target = src;
					}
				}
			}else if(DrawUtil.compare(world.units[src].stat(51), world.units[dest].stat(50)) > 0){
				if(tryKnockback(src, dest)){
					if(src == world.hero && levelCap == playerLevel){
						applyAttack(src, dest, true);
					}else{
						applyAttack(src, dest, false);
					}
					world.units[src].target = dest;
					if(world.units[dest].target == -1){
						world.units[dest].target = src;
					}
				}
			}
		}else{
			if(dest == world.hero && world.units[dest].stunTurns < 1 && (world.units[dest].kind == 7 || world.units[dest].kind == 8 || world.units[dest].kind == 9) ){
				if(DrawUtil.compare(world.units[src].stat(52), world.units[dest].stat(50)) > 0){
					spawnSkillEffect(dest, (short)160, 3);
					world.units[dest].stunTurns = 3;
				}else if(DrawUtil.compare(world.units[src].stat(51), world.units[dest].stat(50)) > 0){
					spawnSkillEffect(dest, (short)160, 3);
					world.units[dest].stunTurns = 3;
				
				}
			}
		}		
	}
	
	public boolean tryKnockback(int src, int dest){
		if(world.units[dest].actionId == 10000){
			// Only a kind 2 or 3 unit with actionId 10000 can evade, with evadeChance as a
			// percent. Evading returns false, so the caller skips the hit and the retargeting.
			if((world.units[dest].kind == 2 || world.units[dest].kind == 3) && DrawUtil.random(100) < world.units[dest].evadeChance){
				setUnitState(dest, (byte)9);
				// (facing << 1) - 1 maps a facing of 1 to +1 and 0 to -1, so the unit shifts 3
				// that way.
				moveEntity(dest, world.units[dest].x + ((world.units[dest].facing() << 1) - 1)*3, world.units[dest].y, 3, false);
				spawnSkillEffect(dest, (short)160, 3);
				return false;
			}
		}
		return true;
	}
	
	public void applyAttack(int src, int dest, boolean mainAttack){
		int totalDamage;
		boolean critAttack = false;
		
		switch(world.units[src].kind){
			case 7:
				// Action ids in 7000..8400 inclusive select the stored value; any other id is used
				// directly as the damage.
				totalDamage = (world.units[src].actionIdA >= 7000 && world.units[src].actionIdA <= 8400)?((int)world.units[src].valueA):((int)world.units[src].actionIdA);
				break;
			case 8:
				totalDamage = (world.units[src].actionIdB >= 7000 && world.units[src].actionIdB <= 8400)?((int)world.units[src].valueB):((int)world.units[src].actionIdB);
				break;
			case 9:
				totalDamage = (world.units[src].actionId >= 7000 && world.units[src].actionId <= 8400)?((int)world.units[src].valueC):((int)world.units[src].actionId);
				// Action 10001 ignores the id and uses the unit's base attack.
				if(world.units[src].actionId == 10001){
					totalDamage = world.units[src].baseAttack;
				}
				break;
			default:
				totalDamage = world.units[src].baseAttack + ((src == world.hero)?(attackBonus):(0));
				if(src == world.hero){
					// Hero damage is 70% at level 0 and rises 15 points per level, so level 2 is
					// 100% and level 4 is 130%. Example: base 40 plus bonus 10 at level 0 deals
					// 35.
					totalDamage = (totalDamage*(70+15*playerLevel))/100; //플레이어 레벨에 따른 달라진 데미지
					
					if(DrawUtil.random(100) < (critChance+critChanceBonus)){
						critAttack = true;
					}
				}else{
					if(world.units[src].actionCode == 98){
						// Adds 20% of the target's current health, or 30% once achievedFlags[2][8]
						// is 1.
						totalDamage += world.units[dest].health*(20 + 10*achievedFlags[2][8])/100;
					}
				}			
				if(world.units[src].actionCode >= 91 && world.units[src].actionCode <= 100 && world.units[dest].actionCode >= 16 && world.units[dest].actionCode <= 35){
					totalDamage = (totalDamage*70)/100;
				}
				if(world.units[src].actionCode == 82){
					// Code 82 overrides every earlier step and deals exactly the target's
					// remaining health.
					totalDamage = world.units[dest].health;
				}
				break;
		}
		
		// Only the hero gets a reduction: defenseBonus plus 10 per bonusTimers[0], in percent. The
		// cut is truncated, so 99 damage at 50% leaves 99 - 49 = 50.
		this.cursorSlot = (short)(totalDamage - totalDamage*(((dest == world.hero)?(defenseBonus + bonusTimers[0]*10):(0)))/100); //방어력 계산
		if(critAttack){
			cursorSlot = (short)(cursorSlot*(120 + DrawUtil.random(40))/100);
		}
		// A negative result, e.g. from a reduction above 100%, is made positive.
		if(cursorSlot < 0){
			cursorSlot = (short)Math.abs(this.cursorSlot);
		}
		// The hero always loses at least 1 health per hit.
		if(cursorSlot == 0 && dest == world.hero){
			cursorSlot = 1;
		}
		// Heals 3% of the dealt damage, so 100 damage gives 3.
		if(world.units[src].actionCode == 95){
			// part of the damage heals the hero
			world.units[world.hero].health += cursorSlot*3/100;
			if(world.units[world.hero].health > world.units[world.hero].maxHealth){
				world.units[world.hero].health = world.units[world.hero].maxHealth;
			}
		}
		if(src == world.hero && bonusTimers[2] > 0){
			// bonusTimers[2] is a life-steal percent of the dealt damage, capped at max health.
			world.units[src].health += cursorSlot*bonusTimers[2]/100;
			if(world.units[src].health > world.units[src].maxHealth){
				world.units[src].health = world.units[src].maxHealth;
			}
		}
		// Feedback, combo and energy bookkeeping run only if the target was alive before this hit.
		if(world.units[dest].health > 0){
			if(dest == world.hero){
				if(animDuration <= 0){
					animDuration = 4;
				}
				spawnSkillEffect(dest, (short)160, 12);
			}else if(critAttack){
				spawnSkillEffect(dest, (short)160, 2);
			}else if(src == world.hero && (world.units[src].kind == 7 || world.units[src].kind == 8)){
				spawnSkillEffect(dest, (short)160, 11);
			}else if(world.units[src].actionCode >= 91 && world.units[src].actionCode <= 100){
				spawnSkillEffect(dest, (short)160, 13);
			}else{
				if(useFirstHitEffect){
					spawnSkillEffect(dest, (short)160, 1);
				}else{
					spawnSkillEffect(dest, (short)160, 8);
				}
				// Plain hits alternate between effects 1 and 8.
				useFirstHitEffect = !useFirstHitEffect;
			}
			if(dest != world.hero){
				//Dealing output to enemy
				int slot = 0;
				// Damage credited to the combo is capped at the target's remaining health, so
				// overkill is not counted.
				if (cursorSlot < world.units[dest].health) {
					slot = cursorSlot;
				} else {
					slot = world.units[dest].health;
				}
				// Hits on the same target add up. Switching target restarts the total, and every
				// hit rearms the 30-tick window.
				if (focusIndex2 == dest) {
					comboDamage += slot;
				} else {
					focusIndex2 = (short) dest;
					comboDamage = (short) slot;
				}
				comboTimer = 30;
				if (src == world.hero && world.units[src].kind == 4) {
					// A kind 4 hero gains 2 + bonusTimers[1] energy per hit dealt; being hit gives
					// 4 + 2*bonusTimers[1]. Both cap at maxEnergy.
					energy += 2 + bonusTimers[1];
					if (energy > maxEnergy) {
						energy = maxEnergy;
					}
				}
			}else{
				//Dealing input to player
				int slot = 0;
				if (cursorSlot < world.units[dest].health) {
					slot = cursorSlot;
				} else {
					slot = world.units[dest].health;
				}
				damageTaken += slot;
				energy += 4 + bonusTimers[1]*2;
				if (energy > maxEnergy) {
					energy = maxEnergy;
				}
			}
			
			if(critAttack){
				spawnEffect(dest, cursorSlot, 1);
			}else{
				spawnEffect(dest, cursorSlot, 0);
			}
			
			if(src == world.hero && (world.units[src].kind == 7 || world.units[src].kind == 8)){
				accumulated += (int)cursorSlot;
			}else if(world.units[src].actionCode >= 91 && world.units[src].actionCode <= 100 || world.units[src].actionCode == 82){
				accumulated += (int)cursorSlot;
				if(enabled){
					// Vibration failures are swallowed so they never abort damage resolution.
					try{
						host.display.vibrate(250);
					}
					catch (RuntimeException e) {
					}
				}
			}
		}
		if(dest == world.hero){
			if(mainAttack && enabled){
				try{
					host.display.vibrate(300);
				}catch (RuntimeException e) {
				}
			}
		}
		// Health changes only after the feedback above, so that feedback reads health from before
		// the hit.
		applyHealthChange(dest, -cursorSlot, src, mainAttack);
		if(world.units[dest].health <= 0){
			// Only kills by the hero or by team 6 run onDeath, but both units always drop their
			// target and pairing.
			if(src == world.hero || world.units[src].team == 6){
				onDeath(dest);
			}
			world.units[src].target = -1;
			world.units[src].pairedWith = -1;
			
			world.units[dest].target = -1;
			world.units[dest].pairedWith = -1;
		}
	}
	
	public void handleInteraction(int src, int dest){
		// Units of different sides collide when both have a nonzero collide mask and the target
		// cannot counter, except a side-0 unit against a side-1 one. The hero also bumps into
		// units with certain action codes.
		if((world.units[src].side != 0 || world.units[dest].side != 1)
				&& world.units[src].side != world.units[dest].side && world.units[dest].canCounter == false && (world.units[src].collideMask != 0 && world.units[dest].collideMask != 0)
				|| src == world.hero && (
						(world.units[dest].actionCode >= 51 && world.units[dest].actionCode <= 63)
						|| world.units[dest].actionCode == 87
						|| world.units[dest].actionCode == 88
						|| world.units[dest].actionCode == 102 || world.units[dest].actionCode == 103
						|| world.units[dest].actionCode == 107
						|| world.units[dest].actionCode == 116
						|| world.units[dest].actionCode == 117
						|| world.units[dest].actionCode == 118
						|| world.units[dest].actionCode == 118
						)){
			separateSprites(src, dest);
		}
		if (src == world.hero && world.units[dest].actionCode >= 41 && world.units[dest].actionCode <= 50) {
			if (world.units[dest].actionCode <= 42) {
				// Only codes 41 and 42 are recorded in assets.
				assets.record(world.units[dest].actionCode);
				assets.mode = 1;
				assets.refresh(1);
			}
			// Kind 0 marks the pickup as consumed.
			world.units[dest].kind = 0;
			if (world.units[dest].actionCode <= 44) {
				// Names are indexed from code 41, so only 41..44 show one.
				spawnText(dest, GameStrings.upgradeItemNames[world.units[dest].actionCode - 41], FloatingText.KIND_LABEL);
			}

			int amount = 1;
			switch (world.units[dest].actionCode) {
			case 41:
				// The attack bonus is half the hero's base attack. Codes 41 and 42 both set
				// effectTimer2 to 3000.
				attackBonus = (short) (world.units[world.hero].baseAttack / 2);
				effectTimer2 = 3000;
				break;
			case 42:
				defenseBonus = 50;
				effectTimer2 = 3000;
				break;
			case 43:
				energy = maxEnergy;
				break;
			case 44:
				world.units[world.hero].health = world.units[world.hero].maxHealth;
				break;
			case 45:
				itemCounts[0] += amount;
				world.units[world.hero].health += 25;
				if (world.units[world.hero].health > world.units[world.hero].maxHealth) {
					world.units[world.hero].health = world.units[world.hero].maxHealth;
				}
				spawnText(world.hero, new StringBuffer().append(GameStrings.upgradeRequirementLabels[5]).append(amount).toString(), FloatingText.KIND_LABEL);
				// In battleMode 0, this pickup and code 48 also show a tutorial text and request
				// state 47.
				if (battleMode == 0) {
					message = GameStrings.tutorialTexts[4];
					nextState2 = 47;
					subState = 0;
				}
				break;
			case 46:
				itemCounts[1] += amount;
				world.units[world.hero].health += 50;
				if (world.units[world.hero].health > world.units[world.hero].maxHealth) {
					world.units[world.hero].health = world.units[world.hero].maxHealth;
				}
				spawnText(world.hero, new StringBuffer().append(GameStrings.upgradeRequirementLabels[6]).append(amount).toString(), FloatingText.KIND_LABEL);
				break;
			case 47:
				itemCounts[2] += amount;
				world.units[world.hero].health += 150;
				if (world.units[world.hero].health > world.units[world.hero].maxHealth) {
					world.units[world.hero].health = world.units[world.hero].maxHealth;
				}
				spawnText(world.hero, new StringBuffer().append(GameStrings.upgradeRequirementLabels[7]).append(amount).toString(), FloatingText.KIND_LABEL);
				break;
			case 48:
				itemCounts[3] += amount;
				spawnText(world.hero, new StringBuffer().append(GameStrings.upgradeRequirementLabels[2]).append(amount).toString(), FloatingText.KIND_LABEL);
				if (battleMode == 0) {
					message = GameStrings.tutorialTexts[5];
					nextState2 = 47;
					subState = 0;
				}
				break;
			case 49:
				itemCounts[4] += amount;
				spawnText(world.hero, new StringBuffer().append(GameStrings.upgradeRequirementLabels[3]).append(amount).toString(), FloatingText.KIND_LABEL);
				break;
			case 50:
				itemCounts[5] += amount;
				spawnText(world.hero, new StringBuffer().append(GameStrings.upgradeRequirementLabels[4]).append(amount).toString(), FloatingText.KIND_LABEL);
				break;
			default:
				break;
			}

			spawnSkillEffect(world.hero, (short) 160, 7);
		}
		if (world.units[dest].canCounter) {
			// A counter needs the cooldown at 0, opposite sides and an unstunned attacker. It then
			// restarts the cooldown at counterSkill.
			if (world.units[dest].counterTurns == 0 && world.units[dest].side != world.units[src].side && world.units[src].stunTurns == 0) {
				if (tryKnockback(dest, src)) {
					applyAttack(dest, src, false);
					world.units[dest].counterTurns = world.units[dest].counterSkill;
				}
			}
		}
		if (world.units[dest].script.scriptId != -1) {
			// && binds tighter than ||: this fires in state 1, or in state 2 when flag bit 4 is
			// set. Flags of exactly 7 only advance to state 2.
			if (world.units[dest].script.scriptState == 1 || world.units[dest].script.scriptState == 2 && (world.units[dest].script.scriptFlags & 4) == 4) {
				if (world.units[dest].script.scriptFlags == 7) {
					world.units[dest].script.scriptState = 2;
				} else {
					applySpecialEffect(src, dest);
				}
			}
		}
	}

    public void applySpecialEffect(int src, int target) {
        // Only scripts whose flags match trigger 1 run.
        if(!isTriggerMatch(world.units[target].script.scriptFlags, 1)){ 
    		return;
    	}
    	int targetIndex = findTargetIndex(world.units[target].script, src, target);
    	runEvent(world.units[target].script, targetIndex, target);
    }

    public void separateSprites(int unit1, int unit2) {
		// horizontal separation, based on how each unit moved since its previous position
		int uRelDiff1 = world.units[unit1].x - world.units[unit1].prevX;
		int uRelDiff2 = world.units[unit2].x - world.units[unit2].prevX;
		if(uRelDiff1 > 0){
			if(uRelDiff2 > 0){
				if(world.units[unit1].prevX > world.units[unit2].prevX){
					// Both moving the same way: the unit ahead keeps its place only if its mask
					// has value 3, and the one behind is placed against it.
					if((world.units[unit1].collideMask & 3) == 3){
						// uAdjust is the anchor distance at which the hitboxes just touch. It is
						// one unit's right-edge offset (hitbox[0] + hitbox[2] - x) plus the
						// other's left offset (x - hitbox[0]).
						int uAdjust = ((world.units[unit2].hitbox[0] + world.units[unit2].hitbox[2] - world.units[unit2].x) + (world.units[unit1].x - world.units[unit1].hitbox[0]));
						world.units[unit2].x = world.units[unit1].x - uAdjust;
					}
				}else if(world.units[unit1].prevX < world.units[unit2].prevX){
					if((world.units[unit2].collideMask & 3) == 3){
						int uAdjust = ((world.units[unit1].hitbox[0] + world.units[unit1].hitbox[2] - world.units[unit1].x) + (world.units[unit2].x - world.units[unit2].hitbox[0]));
						world.units[unit1].x = world.units[unit2].x - uAdjust;
					}
				}
			}else if(uRelDiff2 < 0){
				int uAdjust = ((world.units[unit1].hitbox[0] + world.units[unit1].hitbox[2] - world.units[unit1].x) + (world.units[unit2].x - world.units[unit2].hitbox[0]));
				// When the two units moved toward each other, the contact point is split in
				// proportion to their speeds. The divisor is never zero because the two moves have
				// opposite signs. Example: prevX 0 moving +4, the other at prevX 10 moving -4,
				// uAdjust 6 gives x = 0 + 4*(10-6)/8 = 2, and the other unit ends at 8.
				world.units[unit1].x = world.units[unit1].prevX + uRelDiff1*((world.units[unit2].prevX - world.units[unit1].prevX) - uAdjust)/(uRelDiff1 - uRelDiff2);
				world.units[unit2].x = world.units[unit1].x + uAdjust;
			}else{
				if((world.units[unit2].collideMask & 3) == 3){
					int uAdjust = ((world.units[unit1].hitbox[0] + world.units[unit1].hitbox[2] - world.units[unit1].x) + (world.units[unit2].x - world.units[unit2].hitbox[0]));
					// A mover is stopped against a standing unit only if it started on the near
					// side, so a unit that already overlapped is not snapped across.
					if(world.units[unit1].prevX + uAdjust <= world.units[unit2].prevX){
						world.units[unit1].x = world.units[unit2].x - uAdjust;
					}
				}
			}
		}else if(uRelDiff1 < 0){
			if(uRelDiff2 > 0){
				int uAdjust = ((world.units[unit2].hitbox[0] + world.units[unit2].hitbox[2] - world.units[unit2].x) + (world.units[unit1].x - world.units[unit1].hitbox[0]));
				world.units[unit1].x = world.units[unit1].prevX + uRelDiff1*((world.units[unit1].prevX - world.units[unit2].prevX) - uAdjust)/(uRelDiff2 - uRelDiff1);
				world.units[unit2].x = world.units[unit1].x - uAdjust;
			}else if(uRelDiff2 < 0){
				if(world.units[unit1].prevX > world.units[unit2].prevX){
					if((world.units[unit2].collideMask & 1) == 1){
						int uAdjust = ((world.units[unit2].hitbox[0] + world.units[unit2].hitbox[2] - world.units[unit2].x) + (world.units[unit1].x - world.units[unit1].hitbox[0]));
						world.units[unit1].x = world.units[unit2].x + uAdjust;
					}
				}else if(world.units[unit1].prevX < world.units[unit2].prevX){
					if((world.units[unit1].collideMask & 1) == 1){
						int uAdjust = ((world.units[unit1].hitbox[0] + world.units[unit1].hitbox[2] - world.units[unit1].x) + (world.units[unit2].x - world.units[unit2].hitbox[0]));
						world.units[unit2].x = world.units[unit1].x + uAdjust;
					}
				}
			}else{
				if((world.units[unit2].collideMask & 1) == 1){
					int uAdjust = ((world.units[unit2].hitbox[0] + world.units[unit2].hitbox[2] - world.units[unit2].x) + (world.units[unit1].x - world.units[unit1].hitbox[0]));
					if((world.units[unit1].prevX - uAdjust) >= world.units[unit2].prevX){
						world.units[unit1].x = world.units[unit2].x + uAdjust;
					}
				}			
			}
		}else{
			if(uRelDiff2 > 0){
				if((world.units[unit1].collideMask & 3) == 3){
					int uAdjust = ((world.units[unit2].hitbox[0] + world.units[unit2].hitbox[2] - world.units[unit2].x) + (world.units[unit1].x - world.units[unit1].hitbox[0]));
					if(world.units[unit2].prevX + uAdjust <= world.units[unit1].prevX){
						world.units[unit2].x = world.units[unit1].x - uAdjust;
					}
				}			
			}else if(uRelDiff2 < 0){
				if((world.units[unit1].collideMask & 1) == 1){
					int uAdjust = ((world.units[unit1].hitbox[0] + world.units[unit1].hitbox[2] - world.units[unit1].x) + (world.units[unit2].x - world.units[unit2].hitbox[0]));
					if((world.units[unit2].prevX - uAdjust) >= world.units[unit1].prevX){
						world.units[unit2].x = world.units[unit1].x + uAdjust;
					}
				}
			}
		}
		
		// vertical separation
		uRelDiff1 = world.units[unit1].y - world.units[unit1].prevY;
		uRelDiff2 = world.units[unit2].y - world.units[unit2].prevY;
		// Same cases as the horizontal pass, but on y, with hitbox[1] and hitbox[3] giving the
		// contact offsets.
		if(uRelDiff1 > 0){
			if(uRelDiff2 > 0){
				if(world.units[unit1].prevY > world.units[unit2].prevY){
					if((world.units[unit1].collideMask & 0) == 0){
						int uAdjust = ((world.units[unit1].y - world.units[unit1].hitbox[1]) + (world.units[unit2].hitbox[3] - (world.units[unit2].y - world.units[unit2].hitbox[1])));
						world.units[unit2].y = world.units[unit1].y - uAdjust;
					}
				}else if(world.units[unit1].prevY < world.units[unit2].prevY){
					if((world.units[unit2].collideMask & 0) == 0){
						int uAdjust = ((world.units[unit2].y - world.units[unit2].hitbox[1]) + (world.units[unit1].hitbox[3] - (world.units[unit1].y - world.units[unit1].hitbox[1])));
						world.units[unit1].y = world.units[unit2].y - uAdjust;
					}
				}
			}else if(uRelDiff2 < 0){
				int uAdjust = ((world.units[unit2].y - world.units[unit2].hitbox[1]) + (world.units[unit1].hitbox[3] - (world.units[unit1].y - world.units[unit1].hitbox[1])));
				world.units[unit1].y = world.units[unit1].prevY + uRelDiff1*((world.units[unit2].prevY - world.units[unit1].prevY) - uAdjust)/(uRelDiff1 - uRelDiff2);
				world.units[unit2].y = world.units[unit1].y + uAdjust;
			}else{
				if((world.units[unit2].collideMask & 0) == 0){
					int uAdjust = ((world.units[unit2].y - world.units[unit2].hitbox[1]) + (world.units[unit1].hitbox[3] - (world.units[unit1].y - world.units[unit1].hitbox[1])));
					if(world.units[unit1].prevY + uAdjust <= world.units[unit2].prevY){
						world.units[unit1].y = world.units[unit2].y - uAdjust;
					}
				}
			}
		}else if(uRelDiff1 < 0){
			if(uRelDiff2 > 0){
				int uAdjust = ((world.units[unit1].y - world.units[unit1].hitbox[1]) + (world.units[unit2].hitbox[3] - (world.units[unit2].y - world.units[unit2].hitbox[1])));
				world.units[unit1].y = world.units[unit1].prevY + uRelDiff1*((world.units[unit1].prevY - world.units[unit2].prevY) - uAdjust)/(uRelDiff2 - uRelDiff1);
				world.units[unit2].y = world.units[unit1].y - uAdjust;
			}else if(uRelDiff2 < 0){
				if(world.units[unit1].prevY > world.units[unit2].prevY){
					if((world.units[unit2].collideMask & 2) == 2){
						int uAdjust = ((world.units[unit1].y - world.units[unit1].hitbox[1]) + (world.units[unit2].hitbox[3] - (world.units[unit2].y - world.units[unit2].hitbox[1])));
						world.units[unit1].y = world.units[unit2].y + uAdjust;
					}
				}else if(world.units[unit1].prevY < world.units[unit2].prevY){
					if((world.units[unit1].collideMask & 2) == 2){
						int uAdjust = ((world.units[unit2].y - world.units[unit2].hitbox[1]) + (world.units[unit1].hitbox[3] - (world.units[unit1].y - world.units[unit1].hitbox[1])));
						world.units[unit2].y = world.units[unit1].y + uAdjust;
					}
				}
			}else{
				if((world.units[unit2].collideMask & 2) == 2){
					int uAdjust = ((world.units[unit1].y - world.units[unit1].hitbox[1]) + (world.units[unit2].hitbox[3] - (world.units[unit2].y - world.units[unit2].hitbox[1])));
					if((world.units[unit1].prevY - uAdjust) >= world.units[unit2].prevY){
						world.units[unit1].y = world.units[unit2].y + uAdjust;
					}
				}			
			}
		}else{
			if(uRelDiff2 > 0){
				if((world.units[unit1].collideMask & 0) == 0){
					int uAdjust = ((world.units[unit1].y - world.units[unit1].hitbox[1]) + (world.units[unit2].hitbox[3] - (world.units[unit2].y - world.units[unit2].hitbox[1])));
					if(world.units[unit2].prevY + uAdjust <= world.units[unit1].prevY){
						world.units[unit2].y = world.units[unit1].y - uAdjust;
					}
				}			
			}else if(uRelDiff2 < 0){
				if((world.units[unit1].collideMask & 2) == 2){
					int uAdjust = ((world.units[unit2].y - world.units[unit2].hitbox[1]) + (world.units[unit1].hitbox[3] - (world.units[unit1].y - world.units[unit1].hitbox[1])));
					if((world.units[unit2].prevY - uAdjust) >= world.units[unit1].prevY){
						world.units[unit2].y = world.units[unit1].y + uAdjust;
					}
				}
			}
		}
    }
	
	public void onDeath(int idx){
	}
}
