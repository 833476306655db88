/*
 * Groups integer identifiers as named constants, in runs of consecutive values listed in ascending
 * order. All but six are compile-time constants; those six are blank finals assigned in the static
 * block, which changes how other code may use them. The class is abstract and has only static
 * members, so the constants are read through the class name and are never tied to an instance.
 */
package com.dorvano.data;

/**
 * ==Overview==
 * Resource identifier constants.
 */
public abstract class ResourceIds {

    /**
     * Each value in this run is one more than the one before it. A constant added inside the run
     * must keep that spacing, or the ordering of the list breaks.
     */
    public static final int ID_7F080028 = 2131230760;
    public static final int ID_7F080029 = 2131230761;
    public static final int ID_7F08002A = 2131230762;
    public static final int ID_7F08002B = 2131230763;
    public static final int ID_7F08002C = 2131230764;
    public static final int ID_7F08002D = 2131230765;
    public static final int ID_7F08002E = 2131230766;
    public static final int ID_7F08002F = 2131230767;
    public static final int ID_7F080030 = 2131230768;
    public static final int ID_7F080031 = 2131230769;
    public static final int ID_7F080032 = 2131230770;
    public static final int ID_7F080033 = 2131230771;
    public static final int ID_7F080034 = 2131230772;
    public static final int ID_7F080035 = 2131230773;
    public static final int ID_7F080036 = 2131230774;
    public static final int ID_7F080037 = 2131230775;
    public static final int ID_7F080038 = 2131230776;
    public static final int ID_7F080039 = 2131230777;
    public static final int ID_7F08003A = 2131230778;
    public static final int ID_7F08003B = 2131230779;
    public static final int ID_7F08003C = 2131230780;
    public static final int ID_7F08003D = 2131230781;
    public static final int ID_7F08003E = 2131230782;
    public static final int ID_7F08003F = 2131230783;
    public static final int ID_7F080040 = 2131230784;
    public static final int ID_7F080041 = 2131230785;
    public static final int ID_7F080042 = 2131230786;
    public static final int ID_7F080043 = 2131230787;
    public static final int ID_7F080044 = 2131230788;
    public static final int ID_7F080045 = 2131230789;
    public static final int ID_7F080046 = 2131230790;
    public static final int ID_7F080047 = 2131230791;
    public static final int ID_7F080048 = 2131230792;
    public static final int ID_7F080049 = 2131230793;
    public static final int ID_7F08004A = 2131230794;
    public static final int ID_7F08004B = 2131230795;
    public static final int ID_7F08004C = 2131230796;
    public static final int ID_7F08004D = 2131230797;
    public static final int ID_7F08004E = 2131230798;
    public static final int ID_7F08004F = 2131230799;
    public static final int ID_7F080050 = 2131230800;
    public static final int ID_7F080051 = 2131230801;
    public static final int ID_7F080052 = 2131230802;
    public static final int ID_7F080053 = 2131230803;
    public static final int ID_7F080054 = 2131230804;
    public static final int ID_7F080055 = 2131230805;
    public static final int ID_7F080056 = 2131230806;
    public static final int ID_7F080057 = 2131230807;
    public static final int ID_7F080058 = 2131230808;
    public static final int ID_7F080059 = 2131230809;
    public static final int ID_7F08005A = 2131230810;
    public static final int ID_7F08005B = 2131230811;
    public static final int ID_7F08005C = 2131230812;
    public static final int ID_7F08005D = 2131230813;
    public static final int ID_7F08005E = 2131230814;
    public static final int ID_7F08005F = 2131230815;
    public static final int ID_7F080060 = 2131230816;
    public static final int ID_7F080061 = 2131230817;
    public static final int ID_7F080062 = 2131230818;
    public static final int ID_7F080063 = 2131230819;
    public static final int ID_7F080064 = 2131230820;
    public static final int ID_7F080065 = 2131230821;
    public static final int ID_7F080066 = 2131230822;
    public static final int ID_7F080067 = 2131230823;
    public static final int ID_7F080068 = 2131230824;
    public static final int ID_7F080069 = 2131230825;
    public static final int ID_7F08006A = 2131230826;
    public static final int ID_7F08006B = 2131230827;
    public static final int ID_7F08006C = 2131230828;
    public static final int ID_7F08006D = 2131230829;
    public static final int ID_7F08006E = 2131230830;
    public static final int ID_7F08006F = 2131230831;
    public static final int ID_7F080070 = 2131230832;
    public static final int ID_7F080071 = 2131230833;
    public static final int ID_7F080072 = 2131230834;
    public static final int ID_7F080073 = 2131230835;
    public static final int ID_7F080074 = 2131230836;
    public static final int ID_7F080075 = 2131230837;
    public static final int ID_7F080076 = 2131230838;
    /**
     * A new run starts here with a larger value; each run is consecutive within itself, and the
     * runs are separated by gaps in both value and name.
     */
    public static final int ID_7F0801C5 = 2131231173;
    public static final int ID_7F0801C6 = 2131231174;
    public static final int ID_7F0801C7 = 2131231175;
    public static final int ID_7F0801C8 = 2131231176;
    public static final int ID_7F0801C9 = 2131231177;
    public static final int ID_7F0801CA = 2131231178;
    public static final int ID_7F0801CB = 2131231179;
    public static final int ID_7F0801CC = 2131231180;
    /**
     * These six have no initializer and are assigned in the static block below. A blank final like
     * this is not a compile-time constant, so other classes read it at run time instead of having
     * it inlined. It also cannot appear as a switch case label, and the first read of it triggers
     * this class's initialization.
     */
    public static final int ID_7F0801DB;
    public static final int ID_7F0801DC;
    public static final int ID_7F0801DD;
    public static final int ID_7F0801DE;
    public static final int ID_7F0801DF;
    public static final int ID_7F0801E0;
    /**
     * A single constant standing alone, after the statically assigned run.
     */
    public static final int ID_7F0801E8 = 2131231208;
    /**
     * Back to initialized constants, in a run of six consecutive values.
     */
    public static final int ID_7F080284 = 2131231364;
    public static final int ID_7F080285 = 2131231365;
    public static final int ID_7F080286 = 2131231366;
    public static final int ID_7F080287 = 2131231367;
    public static final int ID_7F080288 = 2131231368;
    public static final int ID_7F080289 = 2131231369;
    /**
     * This run of seven ends before the next constant; the run that follows continues one value
     * beyond the gap.
     */
    public static final int ID_7F08037C = 2131231612;
    public static final int ID_7F08037D = 2131231613;
    public static final int ID_7F08037E = 2131231614;
    public static final int ID_7F08037F = 2131231615;
    public static final int ID_7F080380 = 2131231616;
    public static final int ID_7F080381 = 2131231617;
    public static final int ID_7F080382 = 2131231618;
    /**
     * Resumes two values past the previous constant, then continues consecutively for six values.
     */
    public static final int ID_7F080384 = 2131231620;
    public static final int ID_7F080385 = 2131231621;
    public static final int ID_7F080386 = 2131231622;
    public static final int ID_7F080387 = 2131231623;
    public static final int ID_7F080388 = 2131231624;
    public static final int ID_7F080389 = 2131231625;
    /**
     * The last run, three consecutive values, is the largest in the class.
     */
    public static final int ID_7F0803B9 = 2131231673;
    public static final int ID_7F0803BA = 2131231674;
    public static final int ID_7F0803BB = 2131231675;

    static {
        // Runs once, when the class is initialized. Each blank final above must be assigned
        // exactly once here, or the class does not compile.
        ID_7F0801DB = 2131231195;
        ID_7F0801DC = 2131231196;
        ID_7F0801DD = 2131231197;
        ID_7F0801DE = 2131231198;
        ID_7F0801DF = 2131231199;
        ID_7F0801E0 = 2131231200;
    }

}
