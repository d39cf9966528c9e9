/*
 * Makes a pathfinding mob flee from nearby sounds using a small state machine. The goal starts
 * either from a pending FearSignals trigger or from a throttled scan through SoundSystemFacade,
 * and only when the mob is inside a safe distance derived from the sound's range. On start the mob
 * first panics in place facing away, then alternates flight legs toward positions away from the
 * sound with short pauses in which it rescans for the nearest sound. It runs for at least
 * MIN_FLEE_DURATION_TICKS, then until the mob leaves the safe distance or the sound is gone. After
 * stopping it cannot restart for RETRIGGER_GRACE_TICKS.
 */
package com.example.fear_of_sound.ai;

import com.example.fear_of_sound.SoundSystemFacade;
import com.example.fear_of_sound.SoundTracker;
import com.example.fear_of_sound.config.FearofSoundConfig;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.entity.ai.util.AirAndWaterRandomPos;
import net.minecraft.world.entity.ai.util.AirRandomPos;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class FearGoal extends Goal {
    protected final PathfinderMob mob;
    private final double moveSpeed;

    /**
     * NOT_FLEEING is only set on stop, and the tick switch has no case for it.
     */
    private enum FleeState {
        NOT_FLEEING, PANICKING, FLEEING, PAUSING
    }
    private FleeState state = FleeState.NOT_FLEEING;

    /**
     * The sound position being fled; null makes the tick a no-op and fails the continuation check.
     */
    @Nullable private BlockPos targetSoundPos;
    /**
     * Squared safe distance, compared against the mob's distance to targetSoundPos.
     */
    private double safeDistSq;
    /**
     * Countdown shared by the PANICKING and PAUSING states.
     */
    private int stateTicks;
    /**
     * Length of the current flight leg, set only when a path is accepted.
     */
    private int fleeingTicks;
    /**
     * Throttles sound scans; shared by the start check and the pausing rescans, so a scan in one
     * delays the other.
     */
    private int nearestCheckCooldown = 0;
    /**
     * Throttles flee path searches; shared by the fleeing and pausing states.
     */
    private int fleeSearchCooldown = 0;

    /**
     * Long.MIN_VALUE marks unset for this and the next two times; the subtracting checks test for
     * it first, since now minus Long.MIN_VALUE would overflow.
     */
    private long lastRepathGameTime = Long.MIN_VALUE;

    private long lastFearEndGameTime = Long.MIN_VALUE;

    private long minFleeEndGameTime = Long.MIN_VALUE;

    /**
     * Target of the last accepted path, used to skip new targets within 2 blocks of it (4.0
     * squared).
     */
    @Nullable private Vec3 lastFleeTarget;

    private static final int HORIZONTAL_FLEE_RANGE = 20;
    private static final int VERTICAL_FLEE_RANGE = 8;
    private static final int MIN_PANIC_TICKS = 20;
    private static final int MAX_PANIC_TICKS = 40;
    /**
     * 16.0 is 4 squared, so a flee target must lie at least 4 blocks from the mob.
     */
    private static final double MIN_FLEE_STEP_DIST_SQR = 16.0D;
    private static final int MIN_REPATH_INTERVAL_TICKS = 5;
    private static final int RETRIGGER_GRACE_TICKS = 20;
    private static final int MIN_FLEE_DURATION_TICKS = 40;

    /**
     * Offsets in radians applied to the escape direction during the fallback search.
     */
    private static final double[] FALLBACK_ANGLES = new double[] {
            0.0,
            Math.PI / 4.0,
            -Math.PI / 4.0,
            Math.PI / 2.0,
            -Math.PI / 2.0,
            3.0 * Math.PI / 4.0,
            -3.0 * Math.PI / 4.0,
            Math.PI
    };

    public FearGoal(PathfinderMob mob, double moveSpeed) {
        this.mob = mob;
        this.moveSpeed = moveSpeed;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /**
     * Decides whether to start. A pending FearSignals trigger takes priority over scanning, and
     * either route succeeds only with the mob inside the computed safe distance, storing
     * targetSoundPos and safeDistSq for the other methods.
     */
    @Override
    public boolean m_8036_() {
        long now = mob.m_9236_().m_46467_();

        // Grace after the last stop: with lastFearEndGameTime 1000, a check at 1015 is refused and
        // one at 1020 passes.
        if (lastFearEndGameTime != Long.MIN_VALUE && now - lastFearEndGameTime < RETRIGGER_GRACE_TICKS) {
            return false;
        }

        FearSignals.Trigger t = FearSignals.poll(mob, now);
        if (t != null) {
            targetSoundPos = t.pos;
            double safeDistance = calculateSafeDistance(t.range);
            safeDistSq = safeDistance * safeDistance;
            // A trigger whose sound is already outside the safe distance is not consumed, so poll
            // keeps returning it until it expires.
            if (mob.m_20182_().m_82557_(Vec3.m_82512_(t.pos)) >= safeDistSq) {
                targetSoundPos = null;
                return false;
            }
            return true;
        }

        // Yields when m_5448_ or m_21188_ holds a non-Player; Player values do not block fear.
        if (mob.m_5448_() != null && !(mob.m_5448_() instanceof Player)) return false;
        if (mob.m_21188_() != null && !(mob.m_21188_() instanceof Player)) return false;
        // The scan runs at most once per scanCooldownTicks calls, while the trigger route above
        // bypasses this.
        if (nearestCheckCooldown > 0) {
            nearestCheckCooldown--;
            return false;
        }
        nearestCheckCooldown = FearofSoundConfig.COMMON.scanCooldownTicks.get();
        SoundTracker.SoundRecord record = findNearestSound();
        if (record == null) return false;
        double safeDistance = calculateSafeDistance(record.range);
        if (mob.m_20182_().m_82557_(Vec3.m_82512_(record.pos)) >= safeDistance * safeDistance) return false;
        this.targetSoundPos = record.pos;
        this.safeDistSq = safeDistance * safeDistance;
        return true;
    }

    /**
     * Continues while targetSoundPos is set and neither m_5448_ nor m_21188_ holds a non-Player.
     * For MIN_FLEE_DURATION_TICKS after start it holds regardless of distance, then only inside
     * safeDistSq.
     */
    @Override
    public boolean m_8045_() {
        if (targetSoundPos == null) return false;
        if (mob.m_5448_() != null && !(mob.m_5448_() instanceof Player)) return false;
        if (mob.m_21188_() != null && !(mob.m_21188_() instanceof Player)) return false;

        long now = mob.m_9236_().m_46467_();
        if (now < minFleeEndGameTime) return true;
        return mob.m_20182_().m_82557_(Vec3.m_82512_(targetSoundPos)) < safeDistSq;
    }

    /**
     * Resets per-run state and consumes the pending trigger so it cannot restart the goal. It also
     * sets the minimum run end 40 ticks ahead and picks the first state.
     */
    @Override
    public void m_8056_() {
        mob.m_21573_().m_26573_();
        FearSignals.consume(mob);
        lastRepathGameTime = Long.MIN_VALUE;
        lastFleeTarget = null;
        long now = mob.m_9236_().m_46467_();
        minFleeEndGameTime = now + MIN_FLEE_DURATION_TICKS;

        // A Player held by m_5448_ is replaced by passing null to m_6710_.
        if (mob.m_5448_() instanceof Player) {
            mob.m_6710_(null);
        }
        int min = FearofSoundConfig.PANIC_MIN_TICKS_CACHE;
        int max = FearofSoundConfig.PANIC_MAX_TICKS_CACHE;
        // Panic lasts min plus a random term based on max - min when max > min, otherwise min;
        // with both caches at 0 the mob skips panicking and flees at once.
        int duration = (max > min) ? min + mob.m_217043_().m_188503_(max - min) : min;

        if (duration <= 0) {
            this.state = FleeState.FLEEING;
            findAndSetPath();
        } else {
            this.state = FleeState.PANICKING;
            this.stateTicks = duration;
        }
    }

    @Override
    public void m_8041_() {
        mob.m_21573_().m_26573_();
        targetSoundPos = null;
        state = FleeState.NOT_FLEEING;
        lastRepathGameTime = Long.MIN_VALUE;
        lastFleeTarget = null;

        // This end time is what the start check's grace period compares against.
        lastFearEndGameTime = mob.m_9236_().m_46467_();
        minFleeEndGameTime = Long.MIN_VALUE;
    }

    @Override
    public void m_8037_() {
        // Nothing happens once updateSoundSource has cleared the target.
        if (targetSoundPos == null) return;
        switch (state) {
            case PANICKING -> handlePanicking();
            case FLEEING -> handleFleeing();
            case PAUSING -> handlePausing();
        }
    }

    private void handlePanicking() {
        stateTicks--;
        // Looks along the away-from-sound direction; when the countdown runs out, switches to
        // fleeing and searches a path.
        Vec3 directionAway = mob.m_20182_().m_82546_(Vec3.m_82512_(targetSoundPos)).m_82541_();
        mob.m_21563_().m_24946_(mob.m_20185_() + directionAway.f_82479_, mob.m_20188_(), mob.m_20189_() + directionAway.f_82481_);
        if (stateTicks <= 0) {
            state = FleeState.FLEEING;
            findAndSetPath();
        }
    }

    private void handleFleeing() {
        PathNavigation nav = mob.m_21573_();
        // Outside the safe distance the leg freezes: fleeingTicks stops counting and no repath
        // happens, and the continuation check ends the goal once the minimum run time has passed.
        if (mob.m_20182_().m_82557_(Vec3.m_82512_(targetSoundPos)) >= safeDistSq) return;
        // A flight leg lasts fleeingTicks; then the mob stops and pauses before fleeing on.
        if (--fleeingTicks <= 0) {
            nav.m_26573_();
            state = FleeState.PAUSING;
            // Pause length is 20 plus m_188503_(20).
            stateTicks = MIN_PANIC_TICKS + mob.m_217043_().m_188503_(MAX_PANIC_TICKS - MIN_PANIC_TICKS);
            return;
        }
        boolean done = nav.m_26571_();
        boolean stuck = nav.m_26577_();
        if (done || stuck) {
            long now = mob.m_9236_().m_46467_();
            // A finished path set under 5 ticks ago is not replaced yet; a stuck path skips this
            // wait.
            if (!stuck && lastRepathGameTime != Long.MIN_VALUE && now - lastRepathGameTime < MIN_REPATH_INTERVAL_TICKS) {
                return;
            }
            if (fleeSearchCooldown > 0) {
                fleeSearchCooldown--;
                return;
            }
            findAndSetPath();
            // After a stuck repath, searches wait max(5, scanCooldownTicks / 2) calls, e.g. 10 for
            // a scan cooldown of 20 and 5 for one of 6. After a normal repath the cooldown is
            // cleared, overriding any value findAndSetPath set on failure.
            if (stuck) {
                fleeSearchCooldown = Math.max(MIN_REPATH_INTERVAL_TICKS, FearofSoundConfig.COMMON.scanCooldownTicks.get() / 2);
            } else {
                fleeSearchCooldown = 0;
            }
        }
    }

    /**
     * Faces away and rescans every scanCooldownTicks ticks; a rescan that finds nothing clears
     * targetSoundPos, which ends the goal.
     */
    private void handlePausing() {
        stateTicks--;
        Vec3 directionAway = mob.m_20182_().m_82546_(Vec3.m_82512_(targetSoundPos)).m_82541_();
        mob.m_21563_().m_24946_(mob.m_20185_() + directionAway.f_82479_, mob.m_20188_(), mob.m_20189_() + directionAway.f_82481_);
        if (nearestCheckCooldown > 0) {
            nearestCheckCooldown--;
        } else {
            updateSoundSource();
            nearestCheckCooldown = FearofSoundConfig.COMMON.scanCooldownTicks.get();
        }
        if (stateTicks <= 0) {
            if (fleeSearchCooldown > 0) {
                fleeSearchCooldown--;
                // stateTicks is at most 0 here, so it becomes 2 and the cooldown drops once every
                // two ticks; a cooldown of 10 stretches the pause by about 20 ticks.
                stateTicks = Math.max(stateTicks, 2);
            } else {
                state = FleeState.FLEEING;
                findAndSetPath();
                // Set whatever the search result, so the next pause cannot resume flight sooner.
                fleeSearchCooldown = Math.max(MIN_REPATH_INTERVAL_TICKS, FearofSoundConfig.COMMON.scanCooldownTicks.get() / 2);
            }
        }
    }

    /**
     * Picks a flee target and moves there at 1.33 times moveSpeed; every rejection sets
     * fleeSearchCooldown so the callers back off.
     */
    private void findAndSetPath() {
        if (targetSoundPos == null) return;
        Vec3 fleePos = findFleePosition(targetSoundPos);
        if (fleePos != null) {
            if (mob.m_20182_().m_82557_(fleePos) < MIN_FLEE_STEP_DIST_SQR) {
                fleeSearchCooldown = Math.max(MIN_REPATH_INTERVAL_TICKS, FearofSoundConfig.COMMON.scanCooldownTicks.get() / 2);
                return;
            }
            if (lastFleeTarget != null && lastFleeTarget.m_82557_(fleePos) < 4.0D) {
                fleeSearchCooldown = Math.max(MIN_REPATH_INTERVAL_TICKS, FearofSoundConfig.COMMON.scanCooldownTicks.get() / 2);
                return;
            }
            if (mob.m_21573_().m_26519_(fleePos.f_82479_, fleePos.f_82480_, fleePos.f_82481_, this.moveSpeed * 1.33d)) {
                // A leg of 60 plus m_188503_(40) ticks starts, and the time and target are
                // recorded for repath throttling.
                this.fleeingTicks = 60 + mob.m_217043_().m_188503_(40);
                lastRepathGameTime = mob.m_9236_().m_46467_();
                lastFleeTarget = fleePos;
            } else {
                fleeSearchCooldown = Math.max(MIN_REPATH_INTERVAL_TICKS, FearofSoundConfig.COMMON.scanCooldownTicks.get() / 2);
            }
        } else {
            fleeSearchCooldown = Math.max(MIN_REPATH_INTERVAL_TICKS, FearofSoundConfig.COMMON.scanCooldownTicks.get() / 2);
        }
    }

    /**
     * Asks a position generator matching the navigation type for a spot within 20 horizontally and
     * 8 vertically. A candidate counts only if it is farther from the sound than the mob and at
     * least 4 blocks away; otherwise rotated directions are probed.
     */
    @Nullable
    private Vec3 findFleePosition(BlockPos soundBlockPos) {
        Vec3 soundCenter = Vec3.m_82512_(soundBlockPos);
        PathNavigation nav = mob.m_21573_();
        Vec3 directionAway = mob.m_20182_().m_82546_(soundCenter).m_82541_();

        Vec3 primaryCandidate = null;
        if (nav instanceof FlyingPathNavigation) {
            primaryCandidate = AirRandomPos.m_148387_(mob, HORIZONTAL_FLEE_RANGE, VERTICAL_FLEE_RANGE, 0, directionAway, Math.PI);
        } else if (nav instanceof WaterBoundPathNavigation) {
            primaryCandidate = AirAndWaterRandomPos.m_148357_(mob, HORIZONTAL_FLEE_RANGE, VERTICAL_FLEE_RANGE, -2, directionAway.f_82479_, directionAway.f_82481_, Math.PI / 2.0);
        } else {
            primaryCandidate = LandRandomPos.m_148521_(mob, HORIZONTAL_FLEE_RANGE, VERTICAL_FLEE_RANGE, soundCenter);
        }

        if (primaryCandidate != null && isPositionFurther(primaryCandidate, soundCenter) && primaryCandidate.m_82557_(mob.m_20182_()) >= MIN_FLEE_STEP_DIST_SQR) {
            return primaryCandidate;
        }

        // Try a few directions rotated around the escape vector, at most three attempts
        int tries = 0;
        for (double angle : FALLBACK_ANGLES) {
            Vec3 rotatedDir = directionAway.m_82524_((float) angle);
            // Probe point 10 plus m_188503_(10) units along the rotated direction; the end node of
            // a path toward it becomes the candidate.
            Vec3 potentialTargetPos = mob.m_20182_().m_82549_(rotatedDir.m_82490_(10.0 + mob.m_217043_().m_188503_(10)));
            Path path = nav.m_7864_(BlockPos.m_274446_(potentialTargetPos), 1);
            if (path != null && path.m_77403_()) {
                Vec3 candidate = path.m_77406_().m_252807_();
                if (candidate.m_82557_(mob.m_20182_()) >= MIN_FLEE_STEP_DIST_SQR && isPositionFurther(candidate, soundCenter)) {
                    return candidate;
                }
            }
            tries++;
            if (tries >= 3) break;
        }
        return null;
    }

    /**
     * Strictly farther, so a candidate at the same distance from the sound is rejected.
     */
    private boolean isPositionFurther(Vec3 candidatePos, Vec3 soundCenter) {
        return candidatePos.m_82557_(soundCenter) > mob.m_20182_().m_82557_(soundCenter);
    }

    /**
     * Sound range plus the arrivalDistance buffer plus a random share of half the buffer, bounded
     * by 1.0 and 128.0. With range 10, buffer 4 and random factor 0.5 this gives 10 + 4 + 1 = 15,
     * so safeDistSq is 225.
     */
    private double calculateSafeDistance(double currentSoundRange) {
        double arrivalDistanceBuffer = FearofSoundConfig.COMMON.arrivalDistance.get();
        double randomOffset = mob.m_217043_().m_188500_() * 0.5 * arrivalDistanceBuffer;
        return Mth.m_14008_(currentSoundRange + arrivalDistanceBuffer + randomOffset, 1.0, 128.0);
    }

    /**
     * Retargets to the nearest sound with its own safe distance; finding none clears the target.
     */
    private void updateSoundSource() {
        SoundTracker.SoundRecord currentNearest = findNearestSound();
        if (currentNearest != null) {
            this.targetSoundPos = currentNearest.pos;
            this.safeDistSq = Math.pow(calculateSafeDistance(currentNearest.range), 2);
        } else {
            this.targetSoundPos = null;
        }
    }

    /**
     * No lookup is made when the level's f_46443_ flag is set.
     */
    @Nullable
    private SoundTracker.SoundRecord findNearestSound() {
        Level currentLevel = mob.m_9236_();
        if (currentLevel.f_46443_) return null;
        return SoundSystemFacade.findNearestSoundFor(mob);
    }
}
