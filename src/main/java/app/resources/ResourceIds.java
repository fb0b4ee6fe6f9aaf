/*
 * Publishes a fixed table of named int values for other code to read, and declares no methods and
 * no instance state. Nothing here computes, checks or links the values, so each number is only as
 * meaningful as the code that reads it. The scalar fields are compile-time constants, which
 * compilers copy into each class that reads them. The arrays are built once, when the class is
 * first initialized, and every reader shares the same array objects. The array elements come from
 * two numeric ranges, one near 16.8 million and one near 2.13 billion.
 */
package app.resources;

/**
 * Being final, the class cannot be subclassed, so every name below resolves to this declaration.
 * All members are static and are reached through the class, as in ResourceIds.RES_A0 or
 * ResourceIds.ARR_a, with no instance needed.
 */
public final class ResourceIds {

    /**
     * Each scalar here is a constant variable: a static final int set from a literal. Java copies
     * such a value into every class that reads it at compile time. A changed number therefore
     * reaches other classes only once they are recompiled, and reading one of these fields does
     * not trigger initialization of this class.
     */
    public static final int RES_A0 = 4;
    public static final int RES_A1 = 27;
    public static final int RES_A2 = 21;
    public static final int RES_A4 = 2;
    /**
     * Values are not unique across names. RES_A5, RES_E5 and RES_J5 all hold 1, and RES_A0, RES_C4
     * and RES_I7 all hold 4. A number cannot be mapped back to a single name, and using two equal
     * constants as case labels in one switch is a compile error for a duplicate label.
     */
    public static final int RES_A5 = 1;
    public static final int RES_A6 = 6;
    public static final int RES_A7 = 7;
    public static final int RES_A8 = 8;
    public static final int RES_A9 = 16;
    /**
     * The names ending in a lowercase a do not form one ordered run. RES_Aa through RES_Da climb
     * from 70 to 73, RES_aa starts a separate climb at 42, and RES_Fa, RES_Ga and RES_Ha drop back
     * to 0, 1 and 2. Ordering by name says nothing about ordering by value.
     */
    public static final int RES_Aa = 70;
    public static final int RES_B0 = 5;
    public static final int RES_B1 = 28;
    public static final int RES_B2 = 22;
    public static final int RES_B4 = 3;
    public static final int RES_B5 = 2;
    public static final int RES_B6 = 7;
    public static final int RES_B7 = 8;
    public static final int RES_B8 = 9;
    public static final int RES_B9 = 17;
    public static final int RES_Ba = 71;
    public static final int RES_C0 = 6;
    public static final int RES_C1 = 29;
    public static final int RES_C2 = 23;
    public static final int RES_C4 = 4;
    public static final int RES_C6 = 8;
    public static final int RES_C7 = 9;
    public static final int RES_C8 = 10;
    public static final int RES_C9 = 18;
    public static final int RES_Ca = 72;
    public static final int RES_D0 = 7;
    public static final int RES_D1 = 30;
    public static final int RES_D4 = 5;
    /**
     * Within one suffix, values can restart at zero. For the names ending in 5, RES_D5, RES_E5 and
     * RES_F5 hold 0, 1 and 2, then RES_I5 through RES_M5 count 0, 1, 2, 3, 4 again. A suffix does
     * not mark a single sequence either.
     */
    public static final int RES_D5 = 0;
    public static final int RES_D6 = 9;
    public static final int RES_D8 = 11;
    public static final int RES_D9 = 19;
    public static final int RES_Da = 73;
    public static final int RES_E0 = 8;
    public static final int RES_E1 = 31;
    public static final int RES_E2 = 0;
    public static final int RES_E4 = 7;
    public static final int RES_E5 = 1;
    public static final int RES_E6 = 10;
    public static final int RES_E7 = 0;
    public static final int RES_E8 = 12;
    public static final int RES_E9 = 20;
    public static final int RES_F0 = 9;
    public static final int RES_F1 = 32;
    public static final int RES_F2 = 1;
    public static final int RES_F4 = 8;
    public static final int RES_F5 = 2;
    public static final int RES_F6 = 11;
    public static final int RES_F7 = 1;
    public static final int RES_F8 = 13;
    public static final int RES_F9 = 21;
    public static final int RES_Fa = 0;
    /**
     * RES_G through RES_Z, each named by one capital letter after the underscore, climb by exactly
     * one per letter. RES_G is 0, RES_H is 1, and RES_Z, nineteen letters after G, is 19.
     * Inserting or renumbering one of them shifts nothing else automatically, since each value is
     * a separate literal.
     */
    public static final int RES_G = 0;
    public static final int RES_G0 = 10;
    public static final int RES_G1 = 33;
    public static final int RES_G4 = 9;
    public static final int RES_G6 = 12;
    public static final int RES_G7 = 2;
    public static final int RES_G8 = 14;
    public static final int RES_G9 = 22;
    public static final int RES_Ga = 1;
    public static final int RES_H = 1;
    public static final int RES_H0 = 11;
    public static final int RES_H1 = 34;
    public static final int RES_H4 = 10;
    public static final int RES_H6 = 13;
    public static final int RES_H7 = 3;
    public static final int RES_H8 = 15;
    public static final int RES_H9 = 23;
    public static final int RES_Ha = 2;
    public static final int RES_I = 2;
    public static final int RES_I0 = 12;
    public static final int RES_I1 = 35;
    public static final int RES_I5 = 0;
    public static final int RES_I6 = 14;
    public static final int RES_I7 = 4;
    public static final int RES_I8 = 16;
    public static final int RES_I9 = 24;
    public static final int RES_J = 3;
    public static final int RES_J0 = 13;
    public static final int RES_J1 = 36;
    public static final int RES_J4 = 0;
    public static final int RES_J5 = 1;
    public static final int RES_J6 = 15;
    public static final int RES_J7 = 5;
    public static final int RES_J8 = 17;
    public static final int RES_J9 = 25;
    public static final int RES_K = 4;
    public static final int RES_K0 = 14;
    public static final int RES_K1 = 37;
    public static final int RES_K4 = 1;
    public static final int RES_K5 = 2;
    public static final int RES_K6 = 16;
    public static final int RES_K7 = 6;
    public static final int RES_K8 = 18;
    public static final int RES_K9 = 26;
    public static final int RES_L = 5;
    public static final int RES_L0 = 15;
    public static final int RES_L1 = 39;
    public static final int RES_L3 = 0;
    public static final int RES_L4 = 2;
    public static final int RES_L5 = 3;
    public static final int RES_L6 = 17;
    public static final int RES_L7 = 9;
    public static final int RES_L8 = 19;
    public static final int RES_L9 = 27;
    public static final int RES_M = 6;
    public static final int RES_M0 = 16;
    public static final int RES_M1 = 40;
    public static final int RES_M3 = 1;
    public static final int RES_M4 = 3;
    public static final int RES_M5 = 4;
    public static final int RES_M6 = 18;
    public static final int RES_M7 = 10;
    public static final int RES_M8 = 20;
    public static final int RES_M9 = 28;
    public static final int RES_N = 7;
    public static final int RES_N0 = 17;
    public static final int RES_N1 = 41;
    public static final int RES_N4 = 4;
    public static final int RES_N6 = 19;
    public static final int RES_N8 = 21;
    public static final int RES_N9 = 29;
    public static final int RES_O = 8;
    public static final int RES_O0 = 18;
    public static final int RES_O4 = 5;
    public static final int RES_O6 = 20;
    public static final int RES_O7 = 2;
    public static final int RES_O8 = 22;
    public static final int RES_O9 = 30;
    public static final int RES_P = 9;
    public static final int RES_P0 = 19;
    public static final int RES_P1 = 0;
    public static final int RES_P4 = 6;
    public static final int RES_P6 = 21;
    public static final int RES_P7 = 3;
    public static final int RES_P8 = 23;
    public static final int RES_P9 = 31;
    public static final int RES_Q = 10;
    public static final int RES_Q0 = 20;
    public static final int RES_Q1 = 1;
    public static final int RES_Q4 = 7;
    public static final int RES_Q6 = 22;
    public static final int RES_Q7 = 4;
    public static final int RES_Q8 = 24;
    public static final int RES_Q9 = 32;
    public static final int RES_R = 11;
    public static final int RES_R0 = 21;
    public static final int RES_R1 = 2;
    public static final int RES_R3 = 0;
    public static final int RES_R4 = 8;
    public static final int RES_R6 = 23;
    public static final int RES_R7 = 5;
    public static final int RES_R8 = 25;
    public static final int RES_R9 = 33;
    public static final int RES_S = 12;
    public static final int RES_S0 = 23;
    public static final int RES_S1 = 3;
    public static final int RES_S3 = 1;
    public static final int RES_S4 = 9;
    public static final int RES_S6 = 24;
    public static final int RES_S7 = 6;
    public static final int RES_S8 = 26;
    public static final int RES_S9 = 34;
    public static final int RES_T = 13;
    public static final int RES_T1 = 4;
    public static final int RES_T2 = 0;
    public static final int RES_T3 = 2;
    public static final int RES_T6 = 25;
    public static final int RES_T9 = 35;
    public static final int RES_U = 14;
    public static final int RES_U1 = 5;
    public static final int RES_U2 = 1;
    public static final int RES_U3 = 3;
    public static final int RES_U4 = 0;
    public static final int RES_U6 = 26;
    public static final int RES_U8 = 0;
    public static final int RES_U9 = 36;
    public static final int RES_V = 15;
    public static final int RES_V1 = 6;
    public static final int RES_V3 = 4;
    public static final int RES_V4 = 1;
    public static final int RES_V6 = 27;
    public static final int RES_V8 = 1;
    public static final int RES_V9 = 37;
    public static final int RES_W = 16;
    public static final int RES_W0 = 3;
    public static final int RES_W2 = 0;
    public static final int RES_W3 = 5;
    public static final int RES_W4 = 2;
    public static final int RES_W6 = 28;
    public static final int RES_W7 = 0;
    public static final int RES_W8 = 2;
    public static final int RES_W9 = 38;
    public static final int RES_X = 17;
    public static final int RES_X2 = 1;
    public static final int RES_X3 = 6;
    public static final int RES_X4 = 3;
    public static final int RES_X5 = 0;
    public static final int RES_X6 = 31;
    public static final int RES_X7 = 1;
    public static final int RES_X8 = 3;
    public static final int RES_X9 = 39;
    public static final int RES_Y = 18;
    public static final int RES_Y1 = 0;
    public static final int RES_Y2 = 2;
    public static final int RES_Y4 = 4;
    public static final int RES_Y5 = 1;
    public static final int RES_Y6 = 32;
    public static final int RES_Y7 = 2;
    public static final int RES_Y8 = 4;
    public static final int RES_Y9 = 40;
    public static final int RES_Z = 19;
    public static final int RES_Z0 = 0;
    public static final int RES_Z1 = 1;
    public static final int RES_Z2 = 3;
    public static final int RES_Z3 = 0;
    public static final int RES_Z4 = 5;
    public static final int RES_Z5 = 2;
    public static final int RES_Z6 = 33;
    public static final int RES_Z7 = 3;
    public static final int RES_Z8 = 5;
    public static final int RES_Z9 = 41;
    public static final int RES_a0 = 20;
    public static final int RES_a1 = 1;
    public static final int RES_a3 = 4;
    public static final int RES_a4 = 1;
    public static final int RES_a5 = 6;
    public static final int RES_a6 = 3;
    public static final int RES_a7 = 34;
    public static final int RES_a8 = 4;
    public static final int RES_a9 = 6;
    public static final int RES_aa = 42;
    public static final int RES_b0 = 21;
    public static final int RES_b1 = 2;
    public static final int RES_b2 = 0;
    public static final int RES_b3 = 5;
    public static final int RES_b4 = 2;
    public static final int RES_b5 = 7;
    public static final int RES_b6 = 4;
    public static final int RES_b7 = 35;
    public static final int RES_b8 = 5;
    public static final int RES_b9 = 7;
    public static final int RES_ba = 43;
    public static final int RES_c0 = 22;
    public static final int RES_c1 = 3;
    public static final int RES_c2 = 1;
    public static final int RES_c3 = 6;
    public static final int RES_c4 = 3;
    public static final int RES_c5 = 11;
    public static final int RES_c8 = 6;
    public static final int RES_c9 = 8;
    public static final int RES_ca = 44;
    public static final int RES_d0 = 23;
    public static final int RES_d1 = 4;
    public static final int RES_d2 = 2;
    public static final int RES_d3 = 7;
    public static final int RES_d4 = 4;
    public static final int RES_d5 = 12;
    public static final int RES_d6 = 0;
    public static final int RES_d8 = 7;
    public static final int RES_d9 = 9;
    public static final int RES_da = 45;
    public static final int RES_e0 = 24;
    public static final int RES_e1 = 5;
    public static final int RES_e3 = 8;
    public static final int RES_e4 = 5;
    public static final int RES_e6 = 1;
    public static final int RES_e8 = 8;
    public static final int RES_e9 = 10;
    public static final int RES_ea = 46;
    public static final int RES_f0 = 25;
    public static final int RES_f1 = 6;
    public static final int RES_f2 = 0;
    public static final int RES_f3 = 9;
    public static final int RES_f4 = 6;
    public static final int RES_f5 = 0;
    public static final int RES_f6 = 2;
    public static final int RES_f8 = 9;
    public static final int RES_f9 = 12;
    public static final int RES_fa = 47;
    public static final int RES_g0 = 26;
    public static final int RES_g1 = 7;
    public static final int RES_g2 = 1;
    public static final int RES_g3 = 10;
    public static final int RES_g4 = 7;
    public static final int RES_g5 = 1;
    public static final int RES_g6 = 3;
    public static final int RES_g9 = 14;
    public static final int RES_ga = 48;
    public static final int RES_h1 = 8;
    public static final int RES_h2 = 2;
    public static final int RES_h3 = 11;
    public static final int RES_h4 = 8;
    public static final int RES_h5 = 2;
    public static final int RES_h6 = 4;
    public static final int RES_ha = 49;
    public static final int RES_i0 = 1;
    public static final int RES_i1 = 9;
    public static final int RES_i2 = 3;
    public static final int RES_i3 = 12;
    public static final int RES_i4 = 9;
    public static final int RES_i5 = 3;
    public static final int RES_i6 = 5;
    public static final int RES_i7 = 0;
    public static final int RES_i9 = 0;
    public static final int RES_ia = 50;
    public static final int RES_j0 = 2;
    public static final int RES_j1 = 10;
    public static final int RES_j2 = 4;
    public static final int RES_j3 = 15;
    public static final int RES_j4 = 10;
    public static final int RES_j5 = 4;
    public static final int RES_j6 = 6;
    public static final int RES_ja = 51;
    public static final int RES_k0 = 3;
    public static final int RES_k1 = 11;
    public static final int RES_k2 = 5;
    public static final int RES_k3 = 16;
    public static final int RES_k4 = 11;
    public static final int RES_k5 = 6;
    public static final int RES_k6 = 7;
    public static final int RES_k9 = 0;
    public static final int RES_ka = 52;
    /**
     * The single lowercase letters form two further short climbs. RES_l through RES_t run from 0
     * to 8, and RES_w through RES_y run from 0 to 2. So RES_l, RES_w and RES_G all equal 0 and
     * compare equal with ==, even though they are distinct fields.
     */
    public static final int RES_l = 0;
    public static final int RES_l0 = 4;
    public static final int RES_l1 = 12;
    public static final int RES_l2 = 6;
    public static final int RES_l4 = 12;
    public static final int RES_l5 = 7;
    public static final int RES_l6 = 8;
    public static final int RES_l9 = 1;
    public static final int RES_la = 53;
    public static final int RES_m = 1;
    public static final int RES_m0 = 5;
    public static final int RES_m1 = 13;
    public static final int RES_m2 = 7;
    public static final int RES_m3 = 0;
    public static final int RES_m4 = 13;
    public static final int RES_m5 = 8;
    public static final int RES_m6 = 9;
    public static final int RES_m9 = 2;
    public static final int RES_ma = 54;
    public static final int RES_n = 2;
    public static final int RES_n0 = 6;
    public static final int RES_n1 = 14;
    public static final int RES_n2 = 8;
    public static final int RES_n4 = 14;
    public static final int RES_n5 = 9;
    public static final int RES_n6 = 10;
    public static final int RES_n7 = 0;
    public static final int RES_n9 = 3;
    public static final int RES_na = 55;
    public static final int RES_o = 3;
    public static final int RES_o0 = 7;
    public static final int RES_o1 = 15;
    public static final int RES_o2 = 9;
    public static final int RES_o3 = 1;
    public static final int RES_o4 = 15;
    public static final int RES_o5 = 10;
    public static final int RES_o6 = 11;
    public static final int RES_o8 = 0;
    public static final int RES_o9 = 4;
    public static final int RES_oa = 56;
    public static final int RES_p = 4;
    public static final int RES_p0 = 8;
    public static final int RES_p1 = 16;
    public static final int RES_p2 = 10;
    public static final int RES_p3 = 2;
    public static final int RES_p4 = 16;
    public static final int RES_p6 = 12;
    public static final int RES_p7 = 0;
    public static final int RES_p8 = 1;
    public static final int RES_p9 = 5;
    public static final int RES_pa = 57;
    public static final int RES_q = 5;
    public static final int RES_q1 = 17;
    public static final int RES_q2 = 11;
    public static final int RES_q4 = 19;
    public static final int RES_q6 = 13;
    public static final int RES_q8 = 2;
    public static final int RES_q9 = 6;
    public static final int RES_qa = 58;
    public static final int RES_r = 6;
    public static final int RES_r1 = 18;
    public static final int RES_r2 = 12;
    public static final int RES_r4 = 20;
    public static final int RES_r6 = 14;
    public static final int RES_r9 = 7;
    public static final int RES_ra = 59;
    public static final int RES_s = 7;
    public static final int RES_s0 = 0;
    public static final int RES_s1 = 19;
    public static final int RES_s2 = 13;
    public static final int RES_s4 = 21;
    public static final int RES_s5 = 0;
    public static final int RES_s6 = 15;
    public static final int RES_s8 = 0;
    public static final int RES_s9 = 8;
    public static final int RES_sa = 60;
    public static final int RES_t = 8;
    public static final int RES_t0 = 1;
    public static final int RES_t1 = 20;
    public static final int RES_t2 = 14;
    public static final int RES_t3 = 0;
    public static final int RES_t5 = 1;
    public static final int RES_t7 = 0;
    public static final int RES_t8 = 1;
    public static final int RES_t9 = 9;
    public static final int RES_ta = 61;
    public static final int RES_u0 = 2;
    public static final int RES_u1 = 21;
    public static final int RES_u2 = 15;
    public static final int RES_u3 = 1;
    public static final int RES_u4 = 0;
    public static final int RES_u7 = 1;
    public static final int RES_u8 = 2;
    public static final int RES_u9 = 10;
    public static final int RES_ua = 64;
    public static final int RES_v1 = 22;
    public static final int RES_v2 = 16;
    public static final int RES_v3 = 2;
    public static final int RES_v4 = 1;
    public static final int RES_v5 = 0;
    public static final int RES_v6 = 1;
    public static final int RES_v7 = 2;
    public static final int RES_v8 = 3;
    public static final int RES_v9 = 11;
    public static final int RES_va = 65;
    public static final int RES_w = 0;
    public static final int RES_w0 = 0;
    public static final int RES_w1 = 23;
    public static final int RES_w2 = 17;
    public static final int RES_w4 = 2;
    public static final int RES_w5 = 1;
    public static final int RES_w6 = 2;
    public static final int RES_w7 = 3;
    public static final int RES_w8 = 4;
    public static final int RES_w9 = 12;
    public static final int RES_wa = 66;
    public static final int RES_x = 1;
    public static final int RES_x0 = 1;
    public static final int RES_x1 = 24;
    public static final int RES_x2 = 18;
    public static final int RES_x4 = 3;
    public static final int RES_x6 = 3;
    public static final int RES_x7 = 4;
    public static final int RES_x8 = 5;
    public static final int RES_x9 = 13;
    public static final int RES_xa = 67;
    public static final int RES_y = 2;
    public static final int RES_y0 = 2;
    public static final int RES_y1 = 25;
    public static final int RES_y2 = 19;
    public static final int RES_y6 = 4;
    public static final int RES_y7 = 5;
    public static final int RES_y8 = 6;
    public static final int RES_y9 = 14;
    public static final int RES_ya = 68;
    public static final int RES_z0 = 3;
    public static final int RES_z1 = 26;
    public static final int RES_z2 = 20;
    public static final int RES_z4 = 1;
    public static final int RES_z5 = 0;
    public static final int RES_z6 = 5;
    public static final int RES_z7 = 6;
    public static final int RES_z8 = 7;
    public static final int RES_z9 = 15;
    public static final int RES_za = 69;

    /**
     * Arrays are not constant variables. ARR_a is created when the class is first initialized, and
     * final fixes only the reference, not the contents. A write such as ARR_a[0] = 1 anywhere in
     * the program changes the element for every reader. Its 29 values ascend from 2130968665 to
     * 2130970025, all from the upper range.
     */
    public static final int[] ARR_a = new int[] {
            2130968665, 2130968674, 2130968675, 2130968955, 2130968956, 2130968957, 2130968958, 2130968959,
            2130968960, 2130969022, 2130969048, 2130969049, 2130969090, 2130969229, 2130969238, 2130969246,
            2130969247, 2130969252, 2130969271, 2130969297, 2130969436, 2130969568, 2130969630, 2130969641,
            2130969642, 2130969866, 2130969870, 2130970008, 2130970025,
    };
    /**
     * ARR_b has length 1, so only index 0 is valid. The same number, 16842931, is also at index 0
     * of ARR_N2, ARR_J3 and ARR_u6, so reading index 0 of any of those four arrays gives the same
     * value.
     */
    public static final int[] ARR_b = new int[] {
            16842931,
    };
    /**
     * Single element, length 1. The value 16843071 reappears at index 0 of ARR_V0 and inside
     * ARR_I2, ARR_J2, ARR_L2, ARR_j9 and ARR_Ja. A value being present in one array implies
     * nothing about its index in another.
     */
    public static final int[] ARR_c = new int[] {
            16843071,
    };
    /**
     * ARR_d is empty, so its length is 0. A for-each loop over it runs zero times, and ARR_d[0]
     * throws ArrayIndexOutOfBoundsException. ARR_z is also empty but is a separate object, so
     * ARR_d == ARR_z is false while Arrays.equals(ARR_d, ARR_z) is true.
     */
    public static final int[] ARR_d = new int[] {
    };
    /**
     * ARR_e shares five of its six values with ARR_a. At index 2 it holds 2130968856, which ARR_a
     * lacks, so it is neither a prefix nor a subset of ARR_a. Matching by index between the two
     * breaks from index 2 on: ARR_e[3] is 2130969229, while ARR_a[3] is 2130968955.
     */
    public static final int[] ARR_e = new int[] {
            2130968665, 2130968674, 2130968856, 2130969229, 2130969870, 2130970025,
    };
    public static final int[] ARR_f = new int[] {
            2130969118, 2130969279,
    };
    /**
     * One lower-range value at index 0 is followed by seven upper-range values, all ascending.
     * 16842994 also appears at index 1 of both ARR_n8 and ARR_Qa.
     */
    public static final int[] ARR_g = new int[] {
            16842994, 2130968746, 2130968749, 2130969425, 2130969426, 2130969564, 2130969776, 2130969794,
    };
    /**
     * The line breaks group the elements 1, 3 and 2, but layout has no effect on the array, which
     * has six elements. ARR_i8 holds the same six numbers in the same order, yet the two are
     * distinct objects. So == is false, Arrays.equals is true, and a write to one leaves the other
     * unchanged.
     */
    public static final int[] ARR_h = new int[] {
            16843036,
            16843156, 16843157, 16843158,
            16843532, 16843533,
    };
    /**
     * 16843161 is shared by three arrays at different positions: index 1 here, index 0 of ARR_j,
     * and the only element of ARR_j8. Code that looks the value up by position has to use the
     * index that belongs to each array.
     */
    public static final int[] ARR_i = new int[] {
            16842960, 16843161,
    };
    public static final int[] ARR_j = new int[] {
            16843161, 16843849, 16843850, 16843851,
    };
    /**
     * Nine ascending elements: three lower-range values first, then six upper-range ones. Indexes
     * 5 to 7 hold the consecutive numbers 2130969412, 2130969413 and 2130969414.
     */
    public static final int[] ARR_k = new int[] {
            16842964, 16843919, 16844096, 2130969090, 2130969119, 2130969412, 2130969413, 2130969414,
            2130969855,
    };
    /**
     * Four elements in two adjacent pairs, 2130969845/2130969846 and 2130969850/2130969851. Index
     * 2 therefore holds 2130969850, not the next integer after index 1.
     */
    public static final int[] ARR_u = new int[] {
            2130969845, 2130969846, 2130969850, 2130969851,
    };
    /**
     * Three consecutive numbers from 2130969407 to 2130969409, so ARR_v[i] equals 2130969407 + i
     * for i from 0 to 2. That relation holds only because of these literals.
     */
    public static final int[] ARR_v = new int[] {
            2130969407, 2130969408, 2130969409,
    };
    /**
     * The second empty array in the class, with length 0. Like ARR_d, any index into it throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] ARR_z = new int[] {
    };
    /**
     * ARR_A and ARR_B each hold four elements: one lower-range value followed by three upper-range
     * values. ARR_B's upper three are consecutive, 2130969997 to 2130969999, while ARR_A's upper
     * three are not: 2130969829, 2130970005 and 2130970006.
     */
    public static final int[] ARR_A = new int[] {
            16843033, 2130969829, 2130970005, 2130970006,
    };
    public static final int[] ARR_B = new int[] {
            16843074, 2130969997, 2130969998, 2130969999,
    };
    /**
     * All seven values are from the lower range, ascending. Indexes 1 to 4 are the consecutive run
     * 16843117 to 16843120, and indexes 5 and 6 are the adjacent pair 16843666 and 16843667.
     */
    public static final int[] ARR_C = new int[] {
            16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667,
    };
    /**
     * Twenty-two ascending elements, with 16842804 at index 0. The same lower value starts ARR_C,
     * ARR_Y0, ARR_C5, ARR_q7, ARR_r7, ARR_Ea and ARR_Ja. The last six values include 2130969199,
     * 2130969208, 2130969914 and 2130969969, which are also the last four elements of ARR_T8.
     */
    public static final int[] ARR_D = new int[] {
            16842804, 2130968655, 2130968656, 2130968657, 2130968658, 2130968659, 2130969066, 2130969067,
            2130969068, 2130969069, 2130969071, 2130969072, 2130969073, 2130969074, 2130969094, 2130969161,
            2130969199, 2130969208, 2130969327, 2130969416, 2130969914, 2130969969,
    };
    /**
     * Two lower-range values lead, then a long ascending upper-range list. Its runs of consecutive
     * numbers are not always complete: after 2130968591 comes 2130968593. Whether a value is in
     * the array has to be checked element by element, not inferred from the surrounding range.
     */
    public static final int[] ARR_E = new int[] {
            16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584,
            2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968593,
            2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601,
            2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609,
            2130968610, 2130968611, 2130968616, 2130968626, 2130968627, 2130968628, 2130968629, 2130968652,
            2130968718, 2130968738, 2130968739, 2130968740, 2130968741, 2130968742, 2130968751, 2130968752,
            2130968780, 2130968791, 2130968869, 2130968870, 2130968871, 2130968873, 2130968874, 2130968875,
            2130968876, 2130968901, 2130968903, 2130968925, 2130968971, 2130969045, 2130969046, 2130969047,
            2130969051, 2130969056, 2130969079, 2130969080, 2130969084, 2130969085, 2130969086, 2130969246,
            2130969265, 2130969421, 2130969422, 2130969423, 2130969424, 2130969427, 2130969428, 2130969429,
            2130969430, 2130969431, 2130969432, 2130969433, 2130969434, 2130969435, 2130969599, 2130969600,
            2130969601, 2130969629, 2130969631, 2130969659, 2130969662, 2130969663, 2130969664, 2130969735,
            2130969741, 2130969742, 2130969743, 2130969821, 2130969822, 2130969879, 2130969937, 2130969939,
            2130969940, 2130969941, 2130969943, 2130969944, 2130969945, 2130969946, 2130969957, 2130969958,
            2130970030, 2130970031, 2130970033, 2130970034, 2130970104, 2130970124, 2130970125, 2130970126,
            2130970127, 2130970128, 2130970129, 2130970130, 2130970131, 2130970132, 2130970133,
    };
    /**
     * Twenty-seven ascending values. The run from 2130968678 skips 2130968683, going 2130968682
     * then 2130968684. Index arithmetic based on consecutive numbers would therefore be off by one
     * from index 6 onward.
     */
    public static final int[] ARR_F = new int[] {
            2130968650, 2130968666, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968684,
            2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692,
            2130968693, 2130968694, 2130969248, 2130969249, 2130969326, 2130969494, 2130969498, 2130969575,
            2130969577, 2130970098, 2130970099,
    };
    /**
     * Nine elements, with one lower value first. Its upper values 2130970044, 2130970047 and
     * 2130970052 sit close to, but do not equal, values in ARR_T7 and ARR_x5, so near-equal
     * numbers are not interchangeable.
     */
    public static final int[] ARR_h0 = new int[] {
            16843065, 2130969234, 2130969273, 2130969508, 2130969767, 2130969769, 2130970044, 2130970047,
            2130970052,
    };
    /**
     * Seventeen ascending elements. Indexes 3 to 9 hold the seven consecutive values 2130969138 to
     * 2130969144, and 2130969090 at index 2 is the same number that makes up all of ARR_Q2.
     */
    public static final int[] ARR_q0 = new int[] {
            2130968625, 2130968676, 2130969090, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142,
            2130969143, 2130969144, 2130969239, 2130969504, 2130969567, 2130969590, 2130969592, 2130969593,
            2130969686,
    };
    /**
     * Five elements. The pair 2130969754 and 2130969762 sits at indexes 3 and 4, and that same
     * pair also forms the whole of ARR_u5.
     */
    public static final int[] ARR_r0 = new int[] {
            16843072, 2130968943, 2130969291, 2130969754, 2130969762,
    };
    /**
     * Twenty-four ascending elements. The first five (16843039, 16843040, 16843840, 2130968676,
     * 2130968704) are also the first five of ARR_N7. After that the two arrays differ: index 5
     * holds 2130968705 here and 2130968974 there.
     */
    public static final int[] ARR_v0 = new int[] {
            16843039, 16843040, 16843840, 2130968676, 2130968704, 2130968705, 2130968706, 2130968707,
            2130968708, 2130968710, 2130968711, 2130968712, 2130968713, 2130969222, 2130969441, 2130969442,
            2130969443, 2130969590, 2130969592, 2130969593, 2130969597, 2130969754, 2130969762, 2130969766,
    };
    public static final int[] ARR_T0 = new int[] {
            2130968631,
    };
    public static final int[] ARR_U0 = new int[] {
            2130969658, 2130969765,
    };
    /**
     * Thirteen elements: 16843071 and 16843072, then eleven upper values. Of the run 2130968961 to
     * 2130968967 this array keeps five and leaves out 2130968963 and 2130968966. ARR_D7 holds all
     * seven, so the same number can sit at different indexes in the two arrays.
     */
    public static final int[] ARR_V0 = new int[] {
            16843071, 16843072, 2130968755, 2130968756, 2130968757, 2130968759, 2130968760, 2130968761,
            2130968961, 2130968962, 2130968964, 2130968965, 2130968967,
    };
    public static final int[] ARR_X0 = new int[] {
            16843016, 2130968777, 2130968778, 2130968779,
    };
    /**
     * Forty-two ascending elements: seven lower-range values at indexes 0 to 6, then thirty-five
     * upper-range ones. It shares 16843237, 2130968783, 2130968788, 2130969695 and the pair
     * 2130969754/2130969762 with ARR_T4.
     */
    public static final int[] ARR_Y0 = new int[] {
            16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968783, 2130968784,
            2130968788, 2130968789, 2130968792, 2130968793, 2130968794, 2130968796, 2130968797, 2130968798,
            2130968799, 2130968800, 2130968801, 2130968802, 2130968807, 2130968808, 2130968809, 2130968811,
            2130968849, 2130968850, 2130968851, 2130968852, 2130968853, 2130968854, 2130968855, 2130969107,
            2130969235, 2130969253, 2130969257, 2130969695, 2130969754, 2130969762, 2130969773, 2130969959,
            2130969975,
    };
    /**
     * Seven ascending elements. 2130969748 and 2130969796 also appear in ARR_t4, at indexes 2 and
     * 3 there versus 4 and 6 here.
     */
    public static final int[] ARR_O1 = new int[] {
            2130968782, 2130968803, 2130968804, 2130968805, 2130969748, 2130969795, 2130969796,
    };
    /**
     * Three values that step by two: 2130969274, 2130969276, 2130969278. The numbers in between
     * are not members.
     */
    public static final int[] ARR_W1 = new int[] {
            2130969274, 2130969276, 2130969278,
    };
    public static final int[] ARR_X1 = new int[] {
            2130968845, 2130968848,
    };
    /**
     * 2130969472 at index 1 is also the only element of ARR_h7.
     */
    public static final int[] ARR_a2 = new int[] {
            2130968846, 2130969472, 2130969749,
    };
    /**
     * Twenty-four ascending elements. Indexes 4 to 11 are the eight consecutive values 2130969121
     * to 2130969128. ARR_e2[4] is 2130969121, and each following index adds one, up to index 11.
     */
    public static final int[] ARR_e2 = new int[] {
            2130968860, 2130968861, 2130968862, 2130968969, 2130969121, 2130969122, 2130969123, 2130969124,
            2130969125, 2130969126, 2130969127, 2130969128, 2130969136, 2130969216, 2130969497, 2130969721,
            2130969723, 2130969856, 2130970008, 2130970010, 2130970012, 2130970020, 2130970024, 2130970029,
    };
    public static final int[] ARR_D2 = new int[] {
            2130969337, 2130969338,
    };
    /**
     * Three lower values, then two upper. 16843173 at index 0 also starts ARR_z3 and appears in
     * ARR_W5.
     */
    public static final int[] ARR_G2 = new int[] {
            16843173, 16843551, 16844359, 2130968632, 2130969322,
    };
    /**
     * Four elements. The first two, 16843015 and 2130968743, are also the first two of ARR_e5, and
     * 2130968753 appears in both, at index 2 here and index 5 there.
     */
    public static final int[] ARR_H2 = new int[] {
            16843015, 2130968743, 2130968753, 2130968754,
    };
    /**
     * A long ascending array mixing both ranges. ARR_L2 is close to it but not equal. ARR_L2 adds
     * 16843189, 16843190, 2130968576 and 2130969044, and leaves out, among others, 2130969357,
     * 2130969653, 2130969654, 2130970055 and 2130970109. Positions therefore differ between the
     * two after their first few entries.
     */
    public static final int[] ARR_I2 = new int[] {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968636, 2130968639,
            2130968698, 2130968699, 2130968700, 2130968776, 2130968947, 2130968948, 2130969065, 2130969179,
            2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187,
            2130969188, 2130969189, 2130969190, 2130969191, 2130969193, 2130969194, 2130969195, 2130969196,
            2130969197, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345,
            2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969353,
            2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361,
            2130969362, 2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369,
            2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377,
            2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969386,
            2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394,
            2130969398, 2130969411, 2130969558, 2130969559, 2130969609, 2130969617, 2130969627, 2130969653,
            2130969654, 2130969655, 2130970055, 2130970057, 2130970059, 2130970109,
    };
    /**
     * Also ascending and heavily overlapping ARR_I2. From index 1 on it holds 16842965 to
     * 16842969, which ARR_I2 lacks, so even the element at index 1 differs between the two.
     */
    public static final int[] ARR_J2 = new int[] {
            16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
            16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
            16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968698, 2130968699, 2130968700,
            2130968776, 2130968823, 2130968824, 2130968825, 2130968826, 2130968827, 2130968944, 2130968947,
            2130968948, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185,
            2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969193, 2130969194,
            2130969195, 2130969196, 2130969197, 2130969330, 2130969339, 2130969340, 2130969341, 2130969342,
            2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350,
            2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358,
            2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366,
            2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374,
            2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381, 2130969382,
            2130969383, 2130969384, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391,
            2130969392, 2130969393, 2130969394, 2130969398, 2130969406, 2130969411,
    };
    public static final int[] ARR_K2 = new int[] {
            2130968950, 2130969623,
    };
    /**
     * Shares its first eleven elements with ARR_I2, from 16842948 up to 16843072. At index 13 and
     * 14 it inserts 16843189 and 16843190, so every later element is shifted by at least two
     * positions relative to the same value in ARR_I2.
     */
    public static final int[] ARR_L2 = new int[] {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968576, 2130968636, 2130968639, 2130968698, 2130968699, 2130968700, 2130968776, 2130968947,
            2130968948, 2130969044, 2130969065, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183,
            2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191,
            2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969339, 2130969340, 2130969341,
            2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349,
            2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969358,
            2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366,
            2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374,
            2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969381, 2130969382, 2130969383,
            2130969384, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392,
            2130969393, 2130969394, 2130969398, 2130969411, 2130969558, 2130969559, 2130969609, 2130969617,
            2130969627, 2130969655, 2130970057, 2130970059,
    };
    public static final int[] ARR_M2 = new int[] {
            2130969321, 2130969854,
    };
    /**
     * Seven elements: 16842931, shared with ARR_b, followed by six ascending upper-range values.
     */
    public static final int[] ARR_N2 = new int[] {
            16842931, 2130969333, 2130969334, 2130969336, 2130969385, 2130969396, 2130969397,
    };
    /**
     * Eleven ascending elements. The run 2130969015 to 2130969020 is followed by 2130969023 to
     * 2130969025, so 2130969021 and 2130969022 are not members.
     */
    public static final int[] ARR_O2 = new int[] {
            2130968649, 2130969015, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020, 2130969023,
            2130969024, 2130969025, 2130969506,
    };
    public static final int[] ARR_P2 = new int[] {
            2130968645, 2130968646, 2130968695, 2130968868, 2130969070, 2130969220, 2130969820, 2130969981,
    };
    public static final int[] ARR_Q2 = new int[] {
            2130969090,
    };
    public static final int[] ARR_R2 = new int[] {
            2130968859, 2130969090, 2130969129, 2130969130, 2130969235, 2130969773, 2130969786,
    };
    public static final int[] ARR_S2 = new int[] {
            2130968702, 2130968703,
    };
    /**
     * Seventeen ascending elements, with the lower value 16842766 at index 0. That value is also
     * at index 0 of ARR_t4, ARR_N5, ARR_T7 and ARR_j9, but at index 1 of ARR_O5.
     */
    public static final int[] ARR_V2 = new int[] {
            16842766, 2130968676, 2130968677, 2130968717, 2130969090, 2130969107, 2130969145, 2130969146,
            2130969235, 2130969251, 2130969496, 2130969637, 2130969695, 2130969754, 2130969762, 2130969773,
            2130970089,
    };
    /**
     * Single element 2130968702, the same value as index 0 of ARR_S2. ARR_S2 adds 2130968703 after
     * it.
     */
    public static final int[] ARR_l3 = new int[] {
            2130968702,
    };
    public static final int[] ARR_n3 = new int[] {
            2130969250, 2130969308, 2130969418, 2130970100,
    };
    /**
     * Seven consecutive numbers, 2130969200 to 2130969206, so ARR_q3[i] is 2130969200 + i for i
     * from 0 to 6.
     */
    public static final int[] ARR_q3 = new int[] {
            2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206,
    };
    /**
     * Ten elements split evenly: five lower-range values from 16844082 to 16844144, then five
     * upper-range values.
     */
    public static final int[] ARR_r3 = new int[] {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130969198, 2130969207, 2130969208, 2130969209,
            2130970065,
    };
    public static final int[] ARR_s3 = new int[] {
            16843017, 16843264, 2130969218,
    };
    /**
     * ARR_w3 holds three lower values, and ARR_x3 below is the same list with the middle value
     * 16842960 removed. 16842961 is thus at index 2 here but at index 1 in ARR_x3.
     */
    public static final int[] ARR_w3 = new int[] {
            16842755, 16842960, 16842961,
    };
    public static final int[] ARR_x3 = new int[] {
            16842755, 16842961,
    };
    /**
     * Twelve elements, all from the lower range and ascending. The last four, 16844048 to
     * 16844051, are consecutive.
     */
    public static final int[] ARR_y3 = new int[] {
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051,
    };
    public static final int[] ARR_z3 = new int[] {
            16843173, 16844052,
    };
    public static final int[] ARR_A3 = new int[] {
            2130968634, 2130968714, 2130968736, 2130968970, 2130969009, 2130969266, 2130969267, 2130969268,
            2130969269, 2130969587, 2130969697, 2130969703, 2130969716, 2130970117,
    };
    /**
     * Eight upper-range values. Indexes 0 to 2 (2130969441 to 2130969443) and the values
     * 2130969590, 2130969592, 2130969593 and 2130969597 also appear in ARR_v0, in the same
     * relative order.
     */
    public static final int[] ARR_B3 = new int[] {
            2130969441, 2130969442, 2130969443, 2130969590, 2130969592, 2130969593, 2130969595, 2130969597,
    };
    /**
     * Nineteen ascending elements. Every value in ARR_Ka is also here, but one place later:
     * 16843552 is index 1 here and index 0 in ARR_Ka.
     */
    public static final int[] ARR_C3 = new int[] {
            16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130969013, 2130969219, 2130969558, 2130969560, 2130970055, 2130970057,
            2130970059,
    };
    /**
     * ARR_D3 and ARR_F3 each hold twenty-one elements and agree through 2130970059. Then ARR_D3
     * ends with 2130970119 to 2130970123, while ARR_F3 ends with 2130970118 to 2130970122. So
     * 2130970119 is at index 16 here and index 17 in ARR_F3, and indexes for one cannot be reused
     * for the other.
     */
    public static final int[] ARR_D3 = new int[] {
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130969013, 2130969219, 2130969558, 2130969560, 2130970057, 2130970059, 2130970119,
            2130970120, 2130970121, 2130970122, 2130970123,
    };
    /**
     * Twelve upper-range values. It shares 2130969013, 2130969219, 2130969560 and 2130970057 with
     * ARR_C3, ARR_D3 and ARR_F3, at different indexes in each.
     */
    public static final int[] ARR_E3 = new int[] {
            2130969013, 2130969065, 2130969219, 2130969318, 2130969560, 2130969609, 2130969612, 2130969613,
            2130969614, 2130969615, 2130969797, 2130970057,
    };
    public static final int[] ARR_F3 = new int[] {
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130969013, 2130969219, 2130969558, 2130969560, 2130970057, 2130970059, 2130970118,
            2130970119, 2130970120, 2130970121, 2130970122,
    };
    /**
     * Thirteen ascending upper-range values. 2130970061 to 2130970063 and 2130970106 to 2130970108
     * form two runs of three.
     */
    public static final int[] ARR_G3 = new int[] {
            2130969219, 2130969560, 2130969561, 2130969562, 2130969578, 2130969580, 2130969581, 2130970061,
            2130970062, 2130970063, 2130970106, 2130970107, 2130970108,
    };
    /**
     * Ascending, mostly upper range, starting with the same seven lower values that open ARR_I2
     * minus 16842960 and 16842972.
     */
    public static final int[] ARR_H3 = new int[] {
            16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130968698, 2130968699, 2130968700, 2130968776, 2130968947, 2130968948, 2130969339, 2130969340,
            2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348,
            2130969349, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356,
            2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364,
            2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372,
            2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381,
            2130969382, 2130969383, 2130969384, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390,
            2130969391, 2130969392, 2130969393, 2130969394, 2130969398, 2130969411, 2130969495, 2130969501,
            2130969507, 2130969511,
    };
    /**
     * Nine elements. 16842948 is at index 1 here, while it is index 0 of ARR_I2, ARR_J2, ARR_L2,
     * ARR_H3, ARR_l7 and the only element of ARR_Pa.
     */
    public static final int[] ARR_I3 = new int[] {
            16842927, 16842948, 16843046, 16843047, 16843048, 2130969049, 2130969054, 2130969502, 2130969770,
    };
    public static final int[] ARR_J3 = new int[] {
            16842931, 16842996, 16842997, 16843137,
    };
    public static final int[] ARR_K3 = new int[] {
            2130969270, 2130969275,
    };
    public static final int[] ARR_N3 = new int[] {
            16843436, 16843437,
    };
    public static final int[] ARR_O3 = new int[] {
            2130968668, 2130968669, 2130968670, 2130968671, 2130968676,
    };
    /**
     * Six consecutive values, 2130969444 to 2130969449, so ARR_P3[i] is 2130969444 + i.
     */
    public static final int[] ARR_P3 = new int[] {
            2130969444, 2130969445, 2130969446, 2130969447, 2130969448, 2130969449,
    };
    public static final int[] ARR_Q3 = new int[] {
            16843296, 16843916, 2130969078, 2130969790, 2130969791, 2130969792, 2130969793,
    };
    /**
     * Twenty-two ascending elements. Indexes 1 to 4 hold 16843191 to 16843194, the same numbers as
     * indexes 0 to 3 of ARR_I4. 2130968980 at index 8 is the value that ARR_s7 steps over.
     */
    public static final int[] ARR_Y3 = new int[] {
            16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968676, 2130968677, 2130968980,
            2130969090, 2130969252, 2130969254, 2130969255, 2130969256, 2130969258, 2130969259, 2130969695,
            2130969754, 2130969762, 2130969857, 2130969858, 2130970027,
    };
    public static final int[] ARR_t4 = new int[] {
            16842766, 2130968781, 2130969748, 2130969796,
    };
    public static final int[] ARR_y4 = new int[] {
            16843277, 2130968676, 2130969027, 2130969028, 2130969029, 2130969030, 2130969573, 2130969661,
            2130970134, 2130970135, 2130970136,
    };
    public static final int[] ARR_I4 = new int[] {
            16843191, 16843192, 16843193, 16843194, 2130969289, 2130969301, 2130969302, 2130969309,
            2130969310, 2130969315,
    };
    /**
     * Thirteen ascending elements. They start with 16843237 and end with the pair
     * 2130969857/2130969858, which ARR_Y3, ARR_D7 and ARR_q7 also hold.
     */
    public static final int[] ARR_T4 = new int[] {
            16843237, 2130968758, 2130968783, 2130968785, 2130968786, 2130968787, 2130968788, 2130969695,
            2130969754, 2130969762, 2130969847, 2130969857, 2130969858,
    };
    /**
     * Eleven ascending elements. It ends with 2130970091, which is also index 1 of ARR_r5 and the
     * only element of ARR_m8.
     */
    public static final int[] ARR_e5 = new int[] {
            16843015, 2130968743, 2130968745, 2130968747, 2130968748, 2130968753, 2130968774, 2130968790,
            2130969108, 2130969115, 2130970091,
    };
    public static final int[] ARR_p5 = new int[] {
            2130969848, 2130969849,
    };
    public static final int[] ARR_q5 = new int[] {
            2130969050, 2130969052, 2130969053, 2130969055, 2130969328,
    };
    public static final int[] ARR_r5 = new int[] {
            2130968753, 2130970091,
    };
    /**
     * Just the pair 2130969754 and 2130969762. The same two values appear together, in this order,
     * in many arrays here, including ARR_r0, ARR_v0, ARR_Y0, ARR_V2, ARR_Y3, ARR_T4, ARR_t6,
     * ARR_u6, ARR_D7, ARR_N7, ARR_V7 and ARR_j9.
     */
    public static final int[] ARR_u5 = new int[] {
            2130969754, 2130969762,
    };
    public static final int[] ARR_x5 = new int[] {
            2130969984, 2130969985, 2130969986, 2130969987, 2130970048, 2130970049, 2130970050,
    };
    /**
     * ARR_y5 and ARR_C5 differ only at index 0 (16843958 here, 16842804 there). Both end with
     * 16844159 and 2130969416.
     */
    public static final int[] ARR_y5 = new int[] {
            16843958, 16844159, 2130969416,
    };
    public static final int[] ARR_C5 = new int[] {
            16842804, 16844159, 2130969416,
    };
    public static final int[] ARR_G5 = new int[] {
            2130968676, 2130968847, 2130969320,
    };
    public static final int[] ARR_H5 = new int[] {
            2130969437, 2130969439, 2130969567, 2130969867, 2130970009,
    };
    /**
     * Six lower-range values. Five of them are in ARR_O5, but the last, 16843232, is not, since
     * ARR_O5 goes from 16843231 to 16843233.
     */
    public static final int[] ARR_N5 = new int[] {
            16842766, 16842960, 16843156, 16843230, 16843231, 16843232,
    };
    public static final int[] ARR_O5 = new int[] {
            16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614, 2130968633, 2130968952,
            2130969258, 2130969259, 2130969576, 2130969768, 2130970036,
    };
    public static final int[] ARR_P5 = new int[] {
            16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969635, 2130969859,
    };
    /**
     * Six consecutive values, 2130969512 to 2130969517.
     */
    public static final int[] ARR_Q5 = new int[] {
            2130969512, 2130969513, 2130969514, 2130969515, 2130969516, 2130969517,
    };
    public static final int[] ARR_R5 = new int[] {
            2130968636, 2130968639, 2130969065, 2130969557, 2130969559, 2130969609, 2130969653, 2130969654,
            2130969655, 2130970057,
    };
    public static final int[] ARR_S5 = new int[] {
            2130969579, 2130969582,
    };
    public static final int[] ARR_T5 = new int[] {
            2130968643, 2130969010, 2130969330, 2130969518, 2130969558, 2130969774,
    };
    /**
     * Two values. 2130969331 also sits in ARR_La, at index 5 there.
     */
    public static final int[] ARR_U5 = new int[] {
            2130969032, 2130969331,
    };
    public static final int[] ARR_V5 = new int[] {
            2130969911, 2130969912, 2130969913,
    };
    public static final int[] ARR_W5 = new int[] {
            16843093, 16843097, 16843173, 2130969440, 2130969754,
    };
    public static final int[] ARR_c6 = new int[] {
            2130968615, 2130968676, 2130969090, 2130969287, 2130969288, 2130969293, 2130969294, 2130969298,
            2130969299, 2130969300, 2130969312, 2130969313, 2130969314, 2130969315, 2130969325, 2130969503,
    };
    public static final int[] ARR_t6 = new int[] {
            2130969228, 2130969296, 2130969505, 2130969590, 2130969595, 2130969597, 2130969754, 2130969762,
    };
    /**
     * Thirty-six ascending elements: four lower-range values and then thirty-two upper-range ones,
     * ending with the shared pair 2130969754/2130969762 and a few later values.
     */
    public static final int[] ARR_u6 = new int[] {
            16842931, 16842964, 16842973, 16843039, 2130968720, 2130969052, 2130969053, 2130969076,
            2130969090, 2130969228, 2130969288, 2130969290, 2130969292, 2130969293, 2130969294, 2130969295,
            2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307,
            2130969311, 2130969313, 2130969315, 2130969316, 2130969503, 2130969754, 2130969762, 2130969860,
            2130969861, 2130969862, 2130969863, 2130970037,
    };
    public static final int[] ARR_c7 = new int[] {
            2130968843, 2130969910,
    };
    /**
     * Nineteen ascending upper-range values, including the run 2130969824 to 2130969828 and the
     * closing run 2130970039 to 2130970041.
     */
    public static final int[] ARR_d7 = new int[] {
            2130968651, 2130969062, 2130969063, 2130969064, 2130969415, 2130969491, 2130969500, 2130969563,
            2130969571, 2130969584, 2130969696, 2130969824, 2130969825, 2130969826, 2130969827, 2130969828,
            2130970039, 2130970040, 2130970041,
    };
    public static final int[] ARR_e7 = new int[] {
            16843126, 16843465, 2130969586,
    };
    public static final int[] ARR_f7 = new int[] {
            2130969844,
    };
    public static final int[] ARR_g7 = new int[] {
            16842972, 16843551, 2130969373, 2130969558, 2130970109,
    };
    public static final int[] ARR_h7 = new int[] {
            2130969472,
    };
    public static final int[] ARR_j7 = new int[] {
            2130969509, 2130970097,
    };
    public static final int[] ARR_k7 = new int[] {
            2130969589, 2130969596,
    };
    public static final int[] ARR_l7 = new int[] {
            16842948, 16842987, 16842993, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158,
            2130969332, 2130969694, 2130969819, 2130969830,
    };
    public static final int[] ARR_m7 = new int[] {
            2130969281,
    };
    public static final int[] ARR_o7 = new int[] {
            2130968709,
    };
    public static final int[] ARR_q7 = new int[] {
            16842804, 16843087, 16843088, 2130968676, 2130969036, 2130969039, 2130969090, 2130969217,
            2130969237, 2130969567, 2130969857, 2130969858, 2130970007,
    };
    /**
     * Twenty-nine ascending elements, seven of them lower-range. It begins with 16842804, the same
     * lead value as ARR_D and ARR_q7.
     */
    public static final int[] ARR_r7 = new int[] {
            16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968637, 2130968638,
            2130968654, 2130968664, 2130968676, 2130968849, 2130968942, 2130969038, 2130969223, 2130969228,
            2130969237, 2130969260, 2130969329, 2130969656, 2130969657, 2130969731, 2130969732, 2130969734,
            2130969864, 2130969874, 2130970090, 2130970110,
    };
    /**
     * Ten values: 2130968975 to 2130968979 and then 2130968981 to 2130968985. So ARR_s7[5] is
     * 2130968981, not 2130968980, which appears only in ARR_Y3.
     */
    public static final int[] ARR_s7 = new int[] {
            2130968975, 2130968976, 2130968977, 2130968978, 2130968979, 2130968981, 2130968982, 2130968983,
            2130968984, 2130968985,
    };
    public static final int[] ARR_D7 = new int[] {
            2130968961, 2130968962, 2130968963, 2130968964, 2130968965, 2130968966, 2130968967, 2130969754,
            2130969762, 2130969857, 2130969858,
    };
    public static final int[] ARR_N7 = new int[] {
            16843039, 16843040, 16843840, 2130968676, 2130968704, 2130968974, 2130969754, 2130969762,
    };
    /**
     * Twenty-five ascending elements, five lower and twenty upper. Its upper values interleave
     * with those of ARR_x5 without any number in common.
     */
    public static final int[] ARR_T7 = new int[] {
            16842766, 16842788, 16843078, 16843486, 16843487, 2130969225, 2130969226, 2130969323, 2130969324,
            2130969510, 2130969982, 2130969983, 2130969988, 2130969989, 2130969990, 2130969994, 2130969995,
            2130969996, 2130970000, 2130970001, 2130970002, 2130970044, 2130970045, 2130970046, 2130970051,
    };
    public static final int[] ARR_U7 = new int[] {
            2130969814, 2130969815, 2130969816,
    };
    public static final int[] ARR_V7 = new int[] {
            16843039, 2130968613, 2130968640, 2130968672, 2130968676, 2130968677, 2130969090, 2130969492,
            2130969754, 2130969762,
    };
    public static final int[] ARR_g8 = new int[] {
            16842930, 16843126, 16843131, 16843362, 2130969630,
    };
    /**
     * Two values. 2130968949 at index 1 is also index 0 of ARR_Ma.
     */
    public static final int[] ARR_h8 = new int[] {
            16842960, 2130968949,
    };
    /**
     * Same six numbers in the same order as ARR_h, but a separate array instance.
     */
    public static final int[] ARR_i8 = new int[] {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533,
    };
    public static final int[] ARR_j8 = new int[] {
            16843161,
    };
    public static final int[] ARR_k8 = new int[] {
            2130969040,
    };
    public static final int[] ARR_l8 = new int[] {
            16843044, 16843045, 16843074, 2130969775, 2130969823, 2130969877, 2130969878, 2130969880,
            2130969991, 2130969992, 2130969993, 2130970043, 2130970053, 2130970054,
    };
    public static final int[] ARR_m8 = new int[] {
            2130970091,
    };
    public static final int[] ARR_n8 = new int[] {
            16842754, 16842994, 16843087,
    };
    /**
     * Twenty-seven ascending values. Indexes 0 to 21 run from 2130969881 to 2130969902 without
     * gaps, so ARR_r8[i] is 2130969881 + i only in that span. After it come 2130969904,
     * 2130969905, 2130969907, 2130969908 and 2130969909, skipping 2130969903 and 2130969906.
     */
    public static final int[] ARR_r8 = new int[] {
            2130969881, 2130969882, 2130969883, 2130969884, 2130969885, 2130969886, 2130969887, 2130969888,
            2130969889, 2130969890, 2130969891, 2130969892, 2130969893, 2130969894, 2130969895, 2130969896,
            2130969897, 2130969898, 2130969899, 2130969900, 2130969901, 2130969902, 2130969904, 2130969905,
            2130969907, 2130969908, 2130969909,
    };
    /**
     * Sixteen ascending elements: twelve lower-range values, then the four upper values
     * 2130969199, 2130969208, 2130969914 and 2130969969, which also close ARR_D.
     */
    public static final int[] ARR_T8 = new int[] {
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969199, 2130969208, 2130969914, 2130969969,
    };
    public static final int[] ARR_h9 = new int[] {
            2130969964,
    };
    /**
     * A long ascending array with seven lower-range values first. It contains runs such as
     * 2130968725 to 2130968735 and ends with 2130969871 to 2130969873.
     */
    public static final int[] ARR_j9 = new int[] {
            16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968725, 2130968726,
            2130968727, 2130968728, 2130968729, 2130968730, 2130968731, 2130968732, 2130968733, 2130968734,
            2130968735, 2130968988, 2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130969011,
            2130969012, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103,
            2130969104, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969116,
            2130969117, 2130969120, 2130969230, 2130969231, 2130969232, 2130969233, 2130969242, 2130969243,
            2130969244, 2130969245, 2130969604, 2130969605, 2130969606, 2130969607, 2130969608, 2130969620,
            2130969621, 2130969622, 2130969632, 2130969633, 2130969634, 2130969754, 2130969762, 2130969837,
            2130969838, 2130969839, 2130969840, 2130969841, 2130969842, 2130969843, 2130969871, 2130969872,
            2130969873,
    };
    public static final int[] ARR_Ea = new int[] {
            16842804, 2130969105, 2130969106,
    };
    /**
     * Thirty ascending elements. The run 2130968955 to 2130968960 sits at indexes 5 to 10 here and
     * at indexes 3 to 8 of ARR_a.
     */
    public static final int[] ARR_Ia = new int[] {
            16842927, 16843072, 2130968744, 2130968857, 2130968858, 2130968955, 2130968956, 2130968957,
            2130968958, 2130968959, 2130968960, 2130969436, 2130969438, 2130969493, 2130969503, 2130969565,
            2130969566, 2130969630, 2130969866, 2130969868, 2130969869, 2130970008, 2130970013, 2130970014,
            2130970015, 2130970016, 2130970017, 2130970018, 2130970022, 2130970023,
    };
    public static final int[] ARR_Ja = new int[] {
            16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968676,
    };
    /**
     * Twelve elements: 16843552 to 16843560 (nine consecutive), 16843770, 16843840 and 2130970055.
     * All twelve are also in ARR_C3, each one index later there.
     */
    public static final int[] ARR_Ka = new int[] {
            16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130970055,
    };
    public static final int[] ARR_La = new int[] {
            16842960, 2130968660, 2130968945, 2130968946, 2130969082, 2130969331, 2130969555, 2130969609,
            2130969831, 2130970056, 2130970058,
    };
    public static final int[] ARR_Ma = new int[] {
            2130968949, 2130969680, 2130969681, 2130969682, 2130969683,
    };
    public static final int[] ARR_Na = new int[] {
            16842752, 16842970, 2130969591, 2130969594, 2130969980,
    };
    /**
     * Three values: 16842964, 2130968676 and 2130968677. All three also appear in ARR_Y3, at
     * indexes 0, 6 and 7.
     */
    public static final int[] ARR_Oa = new int[] {
            16842964, 2130968676, 2130968677,
    };
    /**
     * Single element 16842948, the value that leads ARR_I2, ARR_J2, ARR_L2, ARR_H3 and ARR_l7.
     */
    public static final int[] ARR_Pa = new int[] {
            16842948,
    };
    /**
     * Three lower-range values. 16842994 at index 1 is also in ARR_g and ARR_n8, and 16842995
     * follows it as the next integer.
     */
    public static final int[] ARR_Qa = new int[] {
            16842960, 16842994, 16842995,
    };

}
