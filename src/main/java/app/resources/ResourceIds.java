/*
 * Declares the application's resource ids as int fields, with one nested holder class for each
 * kind, plus a Styleable holder that groups ids into int[] arrays and supplies int positions into
 * them. Nothing is computed: each value comes from its field initializer when its holder first
 * loads, and a field with no initializer reads 0. The id holders occupy disjoint ranges that rise
 * in declaration order, from Animator at 2130771968 up to Str at 2131821052, so each value in this
 * file belongs to exactly one holder. Styleable arrays reuse Attribute ids. Taken in name order,
 * each array is followed by int fields that count from 0 up to its length minus one.
 */
package app.resources;

/** Resource ids and styleable indices of the application. */
public final class ResourceIds
{
  /**
   * Private and empty, so ResourceIds itself is never instantiated; every value is reached through
   * a nested holder, as in ResourceIds.Str.a or ResourceIds.Styleable.V0.
   */
  private ResourceIds() { }

  /**
   * Twelve ids with no gaps, from 2130771968 for a up to 2130771979 for l, the lowest numbers in
   * the file; here alphabetical name order is also value order.
   */
  public static final class Animator
  {
    /**
     * Each holder's private constructor keeps it uninstantiable. The fields are static but not
     * final, so Java treats none of them as a compile-time constant. They cannot appear as switch
     * case labels, and other classes read the current field value instead of a copy inlined at
     * compile time.
     */
    private Animator() { }

    /**
     * Initializers run in declaration order the first time Animator is initialized. After that, an
     * assignment to any of these fields is seen by every reader, because readers go through the
     * field each time.
     */
    public static int a = 2130771968;
    public static int b = 2130771969;
    public static int c = 2130771970;
    public static int d = 2130771971;
    public static int e = 2130771972;
    public static int f = 2130771973;
    public static int g = 2130771974;
    public static int h = 2130771975;
    public static int i = 2130771976;
    public static int j = 2130771977;
    public static int k = 2130771978;
    /**
     * l closes the run at 2130771979, eleven above a.
     */
    public static int l = 2130771979;
  }


  /**
   * 272 attribute ids, from 2130968576 (a) to 2130969159 (l4). Source order groups names by
   * letter, but values rise through the tiers a–z, A–Z, a0–z0, A0–Z0, a1–z1 and so on up to a4–l4,
   * and each later name in that sequence holds a larger value; for example, Z0 is 2130968765 and
   * a1 is 2130968766. Styleable arrays list many of these numbers directly, so they depend on the
   * values rather than the names.
   */
  public static final class Attribute
  {
    /**
     * Private constructor: Attribute only offers its static fields.
     */
    private Attribute() { }

    /**
     * A (2130968602) follows z (2130968601) directly, so the uppercase tier starts where the
     * lowercase tier ends.
     */
    public static int A = 2130968602;
    public static int A0 = 2130968724;
    public static int A1 = 2130968831;
    public static int A2 = 2130968978;
    public static int A3 = 2130969117;
    public static int B = 2130968603;
    public static int B0 = 2130968725;
    public static int B1 = 2130968832;
    public static int B2 = 2130968984;
    public static int B3 = 2130969118;
    public static int C = 2130968604;
    public static int C0 = 2130968726;
    public static int C1 = 2130968834;
    public static int C2 = 2130968985;
    public static int C3 = 2130969119;
    public static int D = 2130968605;
    public static int D0 = 2130968727;
    public static int D1 = 2130968840;
    public static int D2 = 2130968986;
    public static int D3 = 2130969120;
    public static int E = 2130968606;
    public static int E0 = 2130968728;
    public static int E1 = 2130968841;
    public static int E2 = 2130968987;
    public static int E3 = 2130969121;
    public static int F = 2130968607;
    public static int F0 = 2130968729;
    public static int F1 = 2130968842;
    public static int F2 = 2130968990;
    public static int F3 = 2130969123;
    public static int G = 2130968608;
    public static int G0 = 2130968732;
    public static int G1 = 2130968845;
    public static int G2 = 2130968991;
    public static int G3 = 2130969124;
    public static int H = 2130968609;
    public static int H0 = 2130968733;
    public static int H1 = 2130968846;
    public static int H2 = 2130968992;
    public static int H3 = 2130969125;
    public static int I = 2130968616;
    public static int I0 = 2130968737;
    public static int I1 = 2130968847;
    public static int I2 = 2130968993;
    public static int I3 = 2130969127;
    public static int J = 2130968617;
    public static int J0 = 2130968738;
    public static int J1 = 2130968849;
    public static int J2 = 2130969016;
    public static int J3 = 2130969128;
    public static int K = 2130968618;
    public static int K0 = 2130968739;
    public static int K1 = 2130968856;
    public static int K2 = 2130969017;
    public static int K3 = 2130969129;
    public static int L = 2130968619;
    public static int L0 = 2130968740;
    public static int L1 = 2130968862;
    public static int L2 = 2130969018;
    public static int L3 = 2130969130;
    public static int M = 2130968620;
    public static int M0 = 2130968741;
    public static int M1 = 2130968865;
    public static int M2 = 2130969019;
    public static int M3 = 2130969131;
    public static int N = 2130968621;
    public static int N0 = 2130968742;
    public static int N1 = 2130968866;
    public static int N2 = 2130969020;
    public static int N3 = 2130969132;
    public static int O = 2130968622;
    public static int O0 = 2130968743;
    public static int O1 = 2130968868;
    public static int O2 = 2130969021;
    public static int O3 = 2130969133;
    public static int P = 2130968623;
    public static int P0 = 2130968750;
    public static int P1 = 2130968869;
    public static int P2 = 2130969023;
    public static int P3 = 2130969134;
    public static int Q = 2130968624;
    public static int Q0 = 2130968751;
    public static int Q1 = 2130968870;
    public static int Q2 = 2130969024;
    public static int Q3 = 2130969135;
    public static int R = 2130968626;
    public static int R0 = 2130968757;
    public static int R1 = 2130968914;
    public static int R2 = 2130969026;
    public static int R3 = 2130969137;
    public static int S = 2130968627;
    public static int S0 = 2130968758;
    public static int S1 = 2130968923;
    public static int S2 = 2130969027;
    public static int S3 = 2130969138;
    public static int T = 2130968628;
    public static int T0 = 2130968759;
    public static int T1 = 2130968924;
    public static int T2 = 2130969028;
    public static int T3 = 2130969139;
    public static int U = 2130968629;
    public static int U0 = 2130968760;
    public static int U1 = 2130968929;
    public static int U2 = 2130969034;
    public static int U3 = 2130969140;
    public static int V = 2130968630;
    public static int V0 = 2130968761;
    public static int V1 = 2130968931;
    public static int V2 = 2130969035;
    public static int V3 = 2130969141;
    public static int W = 2130968631;
    public static int W0 = 2130968762;
    public static int W1 = 2130968932;
    public static int W2 = 2130969036;
    public static int W3 = 2130969142;
    /**
     * X, at 2130968632, is the first entry of both Styleable.a and Styleable.J; if this value
     * changed and those arrays did not, they would still hold the old number.
     */
    public static int X = 2130968632;
    public static int X0 = 2130968763;
    public static int X1 = 2130968933;
    public static int X2 = 2130969037;
    public static int X3 = 2130969143;
    /**
     * Y skips 2130968633 after X; Y and Z are the second and third entries of Styleable.a.
     */
    public static int Y = 2130968634;
    public static int Y0 = 2130968764;
    public static int Y1 = 2130968934;
    public static int Y2 = 2130969039;
    public static int Y3 = 2130969144;
    public static int Z = 2130968635;
    public static int Z0 = 2130968765;
    public static int Z1 = 2130968935;
    public static int Z2 = 2130969041;
    public static int Z3 = 2130969145;
    /**
     * a is the lowest attribute id, 2130968576, and the first Attribute id in Styleable.V0.
     * Lowercase a to z run with no gaps up to 2130968601, but V0 leaves out n (2130968589), which
     * Styleable.b5 lists instead.
     */
    public static int a = 2130968576;
    public static int a0 = 2130968636;
    public static int a1 = 2130968766;
    public static int a2 = 2130968936;
    public static int a3 = 2130969046;
    /**
     * a4 to l4 (2130969148–2130969159) form the last tier and run without gaps; l4 is the highest
     * attribute id.
     */
    public static int a4 = 2130969148;
    public static int b = 2130968577;
    public static int b0 = 2130968637;
    public static int b1 = 2130968767;
    public static int b2 = 2130968937;
    public static int b3 = 2130969050;
    public static int b4 = 2130969149;
    public static int c = 2130968578;
    public static int c0 = 2130968638;
    public static int c1 = 2130968768;
    public static int c2 = 2130968938;
    public static int c3 = 2130969051;
    public static int c4 = 2130969150;
    public static int d = 2130968579;
    public static int d0 = 2130968648;
    public static int d1 = 2130968769;
    public static int d2 = 2130968939;
    public static int d3 = 2130969052;
    public static int d4 = 2130969151;
    public static int e = 2130968580;
    public static int e0 = 2130968662;
    public static int e1 = 2130968770;
    public static int e2 = 2130968940;
    public static int e3 = 2130969053;
    public static int e4 = 2130969152;
    public static int f = 2130968581;
    public static int f0 = 2130968663;
    public static int f1 = 2130968771;
    public static int f2 = 2130968941;
    public static int f3 = 2130969054;
    public static int f4 = 2130969153;
    public static int g = 2130968582;
    public static int g0 = 2130968664;
    public static int g1 = 2130968772;
    public static int g2 = 2130968942;
    public static int g3 = 2130969055;
    public static int g4 = 2130969154;
    public static int h = 2130968583;
    public static int h0 = 2130968665;
    public static int h1 = 2130968773;
    public static int h2 = 2130968943;
    public static int h3 = 2130969056;
    public static int h4 = 2130969155;
    public static int i = 2130968584;
    public static int i0 = 2130968666;
    public static int i1 = 2130968774;
    public static int i2 = 2130968947;
    public static int i3 = 2130969057;
    public static int i4 = 2130969156;
    public static int j = 2130968585;
    public static int j0 = 2130968667;
    public static int j1 = 2130968780;
    public static int j2 = 2130968949;
    public static int j3 = 2130969058;
    public static int j4 = 2130969157;
    public static int k = 2130968586;
    public static int k0 = 2130968668;
    /**
     * k1 (2130968803) is 23 past j1 (2130968780); it is also an entry of Styleable.J0.
     */
    public static int k1 = 2130968803;
    public static int k2 = 2130968951;
    public static int k3 = 2130969059;
    public static int k4 = 2130969158;
    public static int l = 2130968587;
    public static int l0 = 2130968669;
    public static int l1 = 2130968805;
    public static int l2 = 2130968952;
    public static int l3 = 2130969060;
    public static int l4 = 2130969159;
    public static int m = 2130968588;
    public static int m0 = 2130968671;
    public static int m1 = 2130968806;
    public static int m2 = 2130968953;
    /**
     * m3 is the last entry of both Styleable.J0 and Styleable.O6, and both arrays also hold m1
     * (2130968806).
     */
    public static int m3 = 2130969087;
    public static int n = 2130968589;
    public static int n0 = 2130968672;
    public static int n1 = 2130968807;
    public static int n2 = 2130968954;
    public static int n3 = 2130969098;
    public static int o = 2130968590;
    public static int o0 = 2130968673;
    public static int o1 = 2130968808;
    public static int o2 = 2130968957;
    public static int o3 = 2130969099;
    public static int p = 2130968591;
    public static int p0 = 2130968674;
    public static int p1 = 2130968809;
    public static int p2 = 2130968958;
    public static int p3 = 2130969100;
    public static int q = 2130968592;
    public static int q0 = 2130968683;
    public static int q1 = 2130968810;
    public static int q2 = 2130968960;
    public static int q3 = 2130969101;
    public static int r = 2130968593;
    public static int r0 = 2130968688;
    public static int r1 = 2130968811;
    public static int r2 = 2130968961;
    public static int r3 = 2130969103;
    public static int s = 2130968594;
    public static int s0 = 2130968708;
    public static int s1 = 2130968812;
    public static int s2 = 2130968962;
    public static int s3 = 2130969104;
    public static int t = 2130968595;
    public static int t0 = 2130968715;
    public static int t1 = 2130968814;
    public static int t2 = 2130968963;
    public static int t3 = 2130969105;
    public static int u = 2130968596;
    public static int u0 = 2130968716;
    public static int u1 = 2130968815;
    public static int u2 = 2130968965;
    public static int u3 = 2130969106;
    public static int v = 2130968597;
    public static int v0 = 2130968717;
    public static int v1 = 2130968816;
    public static int v2 = 2130968966;
    public static int v3 = 2130969109;
    public static int w = 2130968598;
    public static int w0 = 2130968720;
    public static int w1 = 2130968818;
    public static int w2 = 2130968967;
    public static int w3 = 2130969110;
    public static int x = 2130968599;
    public static int x0 = 2130968721;
    public static int x1 = 2130968819;
    public static int x2 = 2130968975;
    public static int x3 = 2130969114;
    public static int y = 2130968600;
    public static int y0 = 2130968722;
    public static int y1 = 2130968821;
    public static int y2 = 2130968976;
    public static int y3 = 2130969115;
    public static int z = 2130968601;
    public static int z0 = 2130968723;
    /**
     * z1 (2130968826) and A1 (2130968831) are neighbouring entries in Styleable.a, because every
     * array keeps its ids in ascending order.
     */
    public static int z1 = 2130968826;
    public static int z2 = 2130968977;
    public static int z3 = 2130969116;
  }


  /**
   * Three consecutive ids, 2131034112 to 2131034114; the lowest is 65536 above Attribute's lowest,
   * 2130968576.
   */
  public static final class Bool
  {
    /**
     * Private constructor; Bool is only a namespace for its three fields.
     */
    private Bool() { }

    public static int a = 2131034112;
    public static int b = 2131034113;
    public static int c = 2131034114;
  }


  /**
   * Ids from 2131099648 (a) to 2131099794 (F0), rising through a–z, A–Z, a0–z0 and A0–F0. a–z are
   * consecutive up to 2131099673, then A jumps to 2131099677, and later gaps are wider, such as L
   * at 2131099692 to M at 2131099721.
   */
  public static final class Color2
  {
    /**
     * Private constructor keeps Color2 uninstantiable.
     */
    private Color2() { }

    public static int A = 2131099677;
    public static int A0 = 2131099788;
    public static int B = 2131099678;
    public static int B0 = 2131099789;
    public static int C = 2131099679;
    public static int C0 = 2131099790;
    public static int D = 2131099680;
    public static int D0 = 2131099791;
    public static int E = 2131099681;
    /**
     * E0 skips 2131099792 after D0 (2131099791); no field here holds that number.
     */
    public static int E0 = 2131099793;
    public static int F = 2131099682;
    public static int F0 = 2131099794;
    public static int G = 2131099683;
    public static int H = 2131099684;
    public static int I = 2131099685;
    public static int J = 2131099686;
    public static int K = 2131099691;
    public static int L = 2131099692;
    public static int M = 2131099721;
    public static int N = 2131099722;
    public static int O = 2131099723;
    public static int P = 2131099724;
    public static int Q = 2131099725;
    public static int R = 2131099726;
    public static int S = 2131099727;
    public static int T = 2131099728;
    public static int U = 2131099729;
    public static int V = 2131099730;
    public static int W = 2131099731;
    public static int X = 2131099732;
    public static int Y = 2131099733;
    public static int Z = 2131099734;
    public static int a = 2131099648;
    public static int a0 = 2131099735;
    public static int b = 2131099649;
    public static int b0 = 2131099736;
    public static int c = 2131099650;
    public static int c0 = 2131099737;
    public static int d = 2131099651;
    public static int d0 = 2131099738;
    public static int e = 2131099652;
    public static int e0 = 2131099739;
    public static int f = 2131099653;
    public static int f0 = 2131099740;
    public static int g = 2131099654;
    public static int g0 = 2131099741;
    public static int h = 2131099655;
    public static int h0 = 2131099742;
    public static int i = 2131099656;
    public static int i0 = 2131099769;
    public static int j = 2131099657;
    public static int j0 = 2131099770;
    public static int k = 2131099658;
    public static int k0 = 2131099772;
    public static int l = 2131099659;
    public static int l0 = 2131099773;
    public static int m = 2131099660;
    public static int m0 = 2131099774;
    public static int n = 2131099661;
    public static int n0 = 2131099775;
    public static int o = 2131099662;
    public static int o0 = 2131099776;
    public static int p = 2131099663;
    public static int p0 = 2131099777;
    public static int q = 2131099664;
    public static int q0 = 2131099778;
    public static int r = 2131099665;
    public static int r0 = 2131099779;
    public static int s = 2131099666;
    public static int s0 = 2131099780;
    public static int t = 2131099667;
    public static int t0 = 2131099781;
    public static int u = 2131099668;
    public static int u0 = 2131099782;
    public static int v = 2131099669;
    public static int v0 = 2131099783;
    public static int w = 2131099670;
    public static int w0 = 2131099784;
    public static int x = 2131099671;
    public static int x0 = 2131099785;
    public static int y = 2131099672;
    public static int y0 = 2131099786;
    public static int z = 2131099673;
    public static int z0 = 2131099787;
  }


  /**
   * Ids from 2131165184 (a) to 2131165411 (j1), rising through a–z, A–Z, a0–z0, A0–Z0 and a1–j1. a
   * through w0 form one unbroken run of 75 values, 2131165184 to 2131165258, before x0 jumps to
   * 2131165266.
   */
  public static final class Dimension
  {
    /**
     * Private constructor; Dimension has no instances.
     */
    private Dimension() { }

    public static int A = 2131165210;
    public static int A0 = 2131165269;
    public static int B = 2131165211;
    public static int B0 = 2131165270;
    public static int C = 2131165212;
    public static int C0 = 2131165271;
    public static int D = 2131165213;
    public static int D0 = 2131165272;
    public static int E = 2131165214;
    /**
     * E0 jumps from D0's 2131165272 to 2131165317; no field here holds the values between them.
     */
    public static int E0 = 2131165317;
    public static int F = 2131165215;
    public static int F0 = 2131165318;
    public static int G = 2131165216;
    public static int G0 = 2131165327;
    public static int H = 2131165217;
    public static int H0 = 2131165328;
    public static int I = 2131165218;
    public static int I0 = 2131165329;
    public static int J = 2131165219;
    public static int J0 = 2131165330;
    public static int K = 2131165220;
    public static int K0 = 2131165331;
    public static int L = 2131165221;
    public static int L0 = 2131165332;
    public static int M = 2131165222;
    public static int M0 = 2131165333;
    public static int N = 2131165223;
    public static int N0 = 2131165385;
    public static int O = 2131165224;
    public static int O0 = 2131165386;
    public static int P = 2131165225;
    public static int P0 = 2131165387;
    public static int Q = 2131165226;
    public static int Q0 = 2131165388;
    public static int R = 2131165227;
    public static int R0 = 2131165389;
    public static int S = 2131165228;
    public static int S0 = 2131165390;
    public static int T = 2131165229;
    public static int T0 = 2131165391;
    public static int U = 2131165230;
    public static int U0 = 2131165392;
    public static int V = 2131165231;
    public static int V0 = 2131165393;
    public static int W = 2131165232;
    public static int W0 = 2131165394;
    public static int X = 2131165233;
    public static int X0 = 2131165395;
    public static int Y = 2131165234;
    public static int Y0 = 2131165396;
    public static int Z = 2131165235;
    public static int Z0 = 2131165397;
    public static int a = 2131165184;
    public static int a0 = 2131165236;
    public static int a1 = 2131165398;
    public static int b = 2131165185;
    public static int b0 = 2131165237;
    public static int b1 = 2131165399;
    public static int c = 2131165186;
    public static int c0 = 2131165238;
    /**
     * c1 jumps to 2131165404 from b1's 2131165399, and j1 at 2131165411 is the highest Dimension
     * id.
     */
    public static int c1 = 2131165404;
    public static int d = 2131165187;
    public static int d0 = 2131165239;
    public static int d1 = 2131165405;
    public static int e = 2131165188;
    public static int e0 = 2131165240;
    public static int e1 = 2131165406;
    public static int f = 2131165189;
    public static int f0 = 2131165241;
    public static int f1 = 2131165407;
    public static int g = 2131165190;
    public static int g0 = 2131165242;
    public static int g1 = 2131165408;
    public static int h = 2131165191;
    public static int h0 = 2131165243;
    public static int h1 = 2131165409;
    public static int i = 2131165192;
    public static int i0 = 2131165244;
    public static int i1 = 2131165410;
    public static int j = 2131165193;
    public static int j0 = 2131165245;
    public static int j1 = 2131165411;
    public static int k = 2131165194;
    public static int k0 = 2131165246;
    public static int l = 2131165195;
    public static int l0 = 2131165247;
    public static int m = 2131165196;
    public static int m0 = 2131165248;
    public static int n = 2131165197;
    public static int n0 = 2131165249;
    public static int o = 2131165198;
    public static int o0 = 2131165250;
    public static int p = 2131165199;
    public static int p0 = 2131165251;
    public static int q = 2131165200;
    public static int q0 = 2131165252;
    public static int r = 2131165201;
    public static int r0 = 2131165253;
    public static int s = 2131165202;
    public static int s0 = 2131165254;
    public static int t = 2131165203;
    public static int t0 = 2131165255;
    public static int u = 2131165204;
    public static int u0 = 2131165256;
    public static int v = 2131165205;
    public static int v0 = 2131165257;
    public static int w = 2131165206;
    public static int w0 = 2131165258;
    public static int x = 2131165207;
    public static int x0 = 2131165266;
    public static int y = 2131165208;
    public static int y0 = 2131165267;
    public static int z = 2131165209;
    public static int z0 = 2131165268;
  }


  /**
   * Ids from 2131230726 (a) to 2131230895 (T0). a through F0 form one run without gaps, 2131230726
   * to 2131230809, across the tiers a–z, A–Z, a0–z0 and A0–F0; G0 then jumps to 2131230874.
   */
  public static final class Drawable2
  {
    /**
     * Private constructor; Drawable2 only groups static ids.
     */
    private Drawable2() { }

    public static int A = 2131230752;
    public static int A0 = 2131230804;
    public static int B = 2131230753;
    public static int B0 = 2131230805;
    public static int C = 2131230754;
    public static int C0 = 2131230806;
    public static int D = 2131230755;
    public static int D0 = 2131230807;
    public static int E = 2131230756;
    public static int E0 = 2131230808;
    public static int F = 2131230757;
    public static int F0 = 2131230809;
    public static int G = 2131230758;
    public static int G0 = 2131230874;
    public static int H = 2131230759;
    public static int H0 = 2131230875;
    public static int I = 2131230760;
    public static int I0 = 2131230876;
    public static int J = 2131230761;
    public static int J0 = 2131230877;
    public static int K = 2131230762;
    public static int K0 = 2131230878;
    public static int L = 2131230763;
    public static int L0 = 2131230879;
    public static int M = 2131230764;
    public static int M0 = 2131230880;
    public static int N = 2131230765;
    public static int N0 = 2131230881;
    public static int O = 2131230766;
    public static int O0 = 2131230882;
    public static int P = 2131230767;
    public static int P0 = 2131230883;
    public static int Q = 2131230768;
    public static int Q0 = 2131230884;
    public static int R = 2131230769;
    public static int R0 = 2131230885;
    public static int S = 2131230770;
    /**
     * S0 and T0 (2131230894, 2131230895) follow R0 (2131230885) after eight unused values.
     */
    public static int S0 = 2131230894;
    public static int T = 2131230771;
    public static int T0 = 2131230895;
    public static int U = 2131230772;
    public static int V = 2131230773;
    public static int W = 2131230774;
    public static int X = 2131230775;
    public static int Y = 2131230776;
    public static int Z = 2131230777;
    public static int a = 2131230726;
    public static int a0 = 2131230778;
    public static int b = 2131230727;
    public static int b0 = 2131230779;
    public static int c = 2131230728;
    public static int c0 = 2131230780;
    public static int d = 2131230729;
    public static int d0 = 2131230781;
    public static int e = 2131230730;
    public static int e0 = 2131230782;
    public static int f = 2131230731;
    public static int f0 = 2131230783;
    public static int g = 2131230732;
    public static int g0 = 2131230784;
    public static int h = 2131230733;
    public static int h0 = 2131230785;
    public static int i = 2131230734;
    public static int i0 = 2131230786;
    public static int j = 2131230735;
    public static int j0 = 2131230787;
    public static int k = 2131230736;
    public static int k0 = 2131230788;
    public static int l = 2131230737;
    public static int l0 = 2131230789;
    public static int m = 2131230738;
    public static int m0 = 2131230790;
    public static int n = 2131230739;
    public static int n0 = 2131230791;
    public static int o = 2131230740;
    public static int o0 = 2131230792;
    public static int p = 2131230741;
    public static int p0 = 2131230793;
    public static int q = 2131230742;
    public static int q0 = 2131230794;
    public static int r = 2131230743;
    public static int r0 = 2131230795;
    public static int s = 2131230744;
    public static int s0 = 2131230796;
    public static int t = 2131230745;
    public static int t0 = 2131230797;
    public static int u = 2131230746;
    public static int u0 = 2131230798;
    public static int v = 2131230747;
    public static int v0 = 2131230799;
    public static int w = 2131230748;
    public static int w0 = 2131230800;
    public static int x = 2131230749;
    public static int x0 = 2131230801;
    public static int y = 2131230750;
    public static int y0 = 2131230802;
    public static int z = 2131230751;
    public static int z0 = 2131230803;
  }


  /**
   * Ids from 2131296296 (a) to 2131296603 (a1), rising through a–z, A–Z, a0–z0, A0–Z0 and then a1
   * alone. Gaps are common after j; for example, k is 2131296307 and y is 2131296342.
   */
  public static final class Id
  {
    /**
     * Private constructor; Id is used only for its static fields.
     */
    private Id() { }

    public static int A = 2131296352;
    public static int A0 = 2131296506;
    public static int B = 2131296359;
    public static int B0 = 2131296510;
    public static int C = 2131296360;
    public static int C0 = 2131296519;
    public static int D = 2131296362;
    public static int D0 = 2131296522;
    public static int E = 2131296363;
    public static int E0 = 2131296525;
    public static int F = 2131296365;
    public static int F0 = 2131296526;
    public static int G = 2131296366;
    public static int G0 = 2131296527;
    public static int H = 2131296378;
    public static int H0 = 2131296529;
    public static int I = 2131296379;
    public static int I0 = 2131296532;
    public static int J = 2131296385;
    public static int J0 = 2131296533;
    public static int K = 2131296386;
    public static int K0 = 2131296534;
    public static int L = 2131296398;
    public static int L0 = 2131296544;
    public static int M = 2131296404;
    public static int M0 = 2131296545;
    public static int N = 2131296408;
    public static int N0 = 2131296546;
    public static int O = 2131296411;
    public static int O0 = 2131296549;
    public static int P = 2131296412;
    public static int P0 = 2131296550;
    public static int Q = 2131296415;
    public static int Q0 = 2131296551;
    public static int R = 2131296417;
    public static int R0 = 2131296552;
    public static int S = 2131296422;
    public static int S0 = 2131296559;
    public static int T = 2131296428;
    public static int T0 = 2131296560;
    public static int U = 2131296430;
    public static int U0 = 2131296561;
    public static int V = 2131296431;
    public static int V0 = 2131296562;
    public static int W = 2131296433;
    public static int W0 = 2131296567;
    public static int X = 2131296434;
    public static int X0 = 2131296568;
    public static int Y = 2131296446;
    public static int Y0 = 2131296584;
    public static int Z = 2131296452;
    public static int Z0 = 2131296586;
    /**
     * a to j run without gaps from 2131296296 to 2131296305, and k then skips 2131296306.
     */
    public static int a = 2131296296;
    public static int a0 = 2131296457;
    /**
     * a1, at 2131296603, is the highest view id and comes 17 above Z0 (2131296586).
     */
    public static int a1 = 2131296603;
    public static int b = 2131296297;
    public static int b0 = 2131296458;
    public static int c = 2131296298;
    public static int c0 = 2131296459;
    public static int d = 2131296299;
    public static int d0 = 2131296460;
    public static int e = 2131296300;
    public static int e0 = 2131296461;
    public static int f = 2131296301;
    public static int f0 = 2131296469;
    public static int g = 2131296302;
    public static int g0 = 2131296477;
    public static int h = 2131296303;
    public static int h0 = 2131296478;
    public static int i = 2131296304;
    public static int i0 = 2131296479;
    public static int j = 2131296305;
    public static int j0 = 2131296483;
    public static int k = 2131296307;
    public static int k0 = 2131296484;
    public static int l = 2131296308;
    public static int l0 = 2131296485;
    public static int m = 2131296309;
    public static int m0 = 2131296490;
    public static int n = 2131296310;
    public static int n0 = 2131296492;
    public static int o = 2131296311;
    public static int o0 = 2131296493;
    public static int p = 2131296312;
    public static int p0 = 2131296494;
    public static int q = 2131296317;
    public static int q0 = 2131296496;
    public static int r = 2131296318;
    public static int r0 = 2131296497;
    public static int s = 2131296319;
    public static int s0 = 2131296498;
    public static int t = 2131296320;
    public static int t0 = 2131296499;
    public static int u = 2131296323;
    public static int u0 = 2131296500;
    public static int v = 2131296326;
    public static int v0 = 2131296501;
    public static int w = 2131296330;
    public static int w0 = 2131296502;
    public static int x = 2131296331;
    public static int x0 = 2131296503;
    public static int y = 2131296342;
    public static int y0 = 2131296504;
    public static int z = 2131296351;
    public static int z0 = 2131296505;
  }


  /**
   * Five ids with gaps: 2131361792, 2131361793, 2131361796, 2131361797 and 2131361807. Because
   * this nested class is named Integer, it shadows java.lang.Integer everywhere inside
   * ResourceIds, so code there has to write java.lang.Integer to reach the wrapper class.
   */
  public static final class Integer
  {
    /**
     * Private constructor; this Integer holds ids and is never instantiated.
     */
    private Integer() { }

    public static int a = 2131361792;
    public static int b = 2131361793;
    public static int c = 2131361796;
    public static int d = 2131361797;
    public static int e = 2131361807;
  }


  /**
   * Ids from 2131492864 (a) to 2131492946 (L). a through B form a gapless run of 28 values ending
   * at 2131492891, and C to L then climb with gaps.
   */
  public static final class Layout
  {
    /**
     * Private constructor; Layout exists only as a namespace.
     */
    private Layout() { }

    public static int A = 2131492890;
    public static int B = 2131492891;
    public static int C = 2131492923;
    public static int D = 2131492924;
    public static int E = 2131492931;
    public static int F = 2131492932;
    public static int G = 2131492936;
    public static int H = 2131492937;
    public static int I = 2131492940;
    public static int J = 2131492941;
    public static int K = 2131492942;
    public static int L = 2131492946;
    public static int a = 2131492864;
    public static int b = 2131492865;
    public static int c = 2131492866;
    public static int d = 2131492867;
    public static int e = 2131492868;
    public static int f = 2131492869;
    public static int g = 2131492870;
    public static int h = 2131492871;
    public static int i = 2131492872;
    public static int j = 2131492873;
    public static int k = 2131492874;
    public static int l = 2131492875;
    public static int m = 2131492876;
    public static int n = 2131492877;
    public static int o = 2131492878;
    public static int p = 2131492879;
    public static int q = 2131492880;
    public static int r = 2131492881;
    public static int s = 2131492882;
    public static int t = 2131492883;
    public static int u = 2131492884;
    public static int v = 2131492885;
    public static int w = 2131492886;
    public static int x = 2131492887;
    public static int y = 2131492888;
    public static int z = 2131492889;
  }


  /**
   * Ids from 2131755008 (a) to 2131755227 (O). a through M form a gapless run of 39 values ending
   * at 2131755046; N (2131755225) and O (2131755227) sit far above it, with 2131755226 unused.
   */
  public static final class Menu
  {
    /**
     * Private constructor; Menu has no instances.
     */
    private Menu() { }

    public static int A = 2131755034;
    public static int B = 2131755035;
    public static int C = 2131755036;
    public static int D = 2131755037;
    public static int E = 2131755038;
    public static int F = 2131755039;
    public static int G = 2131755040;
    public static int H = 2131755041;
    public static int I = 2131755042;
    public static int J = 2131755043;
    public static int K = 2131755044;
    public static int L = 2131755045;
    public static int M = 2131755046;
    public static int N = 2131755225;
    public static int O = 2131755227;
    public static int a = 2131755008;
    public static int b = 2131755009;
    public static int c = 2131755010;
    public static int d = 2131755011;
    public static int e = 2131755012;
    public static int f = 2131755013;
    public static int g = 2131755014;
    public static int h = 2131755015;
    public static int i = 2131755016;
    public static int j = 2131755017;
    public static int k = 2131755018;
    public static int l = 2131755019;
    public static int m = 2131755020;
    public static int n = 2131755021;
    public static int o = 2131755022;
    public static int p = 2131755023;
    public static int q = 2131755024;
    public static int r = 2131755025;
    public static int s = 2131755026;
    public static int t = 2131755027;
    public static int u = 2131755028;
    public static int v = 2131755029;
    public static int w = 2131755030;
    public static int x = 2131755031;
    public static int y = 2131755032;
    public static int z = 2131755033;
  }


  /**
   * Ids from 2131820544 (a) to 2131821052 (H5), in tiers a–z, A–Z, a0–z0 and so on up to A5–H5.
   * Unlike the other holders, name order does not always follow value order: k is 2131820562 but l
   * is 2131820561, and z0 (2131820624) is above A0 (2131820621). So one string's id cannot be
   * inferred from a neighbouring name.
   */
  public static final class Str
  {
    /**
     * Private constructor; Str only holds string ids.
     */
    private Str() { }

    public static int A = 2131820577;
    public static int A0 = 2131820621;
    public static int A1 = 2131820709;
    public static int A2 = 2131820773;
    public static int A3 = 2131820827;
    public static int A4 = 2131820945;
    public static int A5 = 2131820999;
    public static int B = 2131820578;
    public static int B0 = 2131820622;
    public static int B1 = 2131820710;
    public static int B2 = 2131820774;
    public static int B3 = 2131820828;
    public static int B4 = 2131820946;
    public static int B5 = 2131821000;
    public static int C = 2131820579;
    public static int C0 = 2131820623;
    public static int C1 = 2131820711;
    public static int C2 = 2131820775;
    public static int C3 = 2131820829;
    public static int C4 = 2131820947;
    public static int C5 = 2131821001;
    public static int D = 2131820580;
    /**
     * D0 (2131820664) is higher than E0 through H0 (2131820660–2131820663), which follow it in the
     * alphabet.
     */
    public static int D0 = 2131820664;
    public static int D1 = 2131820712;
    public static int D2 = 2131820777;
    public static int D3 = 2131820831;
    public static int D4 = 2131820948;
    public static int D5 = 2131821002;
    public static int E = 2131820581;
    public static int E0 = 2131820660;
    public static int E1 = 2131820713;
    public static int E2 = 2131820778;
    public static int E3 = 2131820834;
    public static int E4 = 2131820951;
    public static int E5 = 2131821003;
    public static int F = 2131820582;
    public static int F0 = 2131820661;
    public static int F1 = 2131820714;
    public static int F2 = 2131820780;
    public static int F3 = 2131820836;
    public static int F4 = 2131820952;
    public static int F5 = 2131821004;
    public static int G = 2131820583;
    public static int G0 = 2131820662;
    public static int G1 = 2131820715;
    public static int G2 = 2131820781;
    public static int G3 = 2131820861;
    public static int G4 = 2131820953;
    public static int G5 = 2131821005;
    public static int H = 2131820584;
    public static int H0 = 2131820663;
    public static int H1 = 2131820716;
    public static int H2 = 2131820782;
    public static int H3 = 2131820862;
    public static int H4 = 2131820954;
    /**
     * H5, at 2131821052, is the highest id in the file, 47 above G5 (2131821005).
     */
    public static int H5 = 2131821052;
    public static int I = 2131820585;
    public static int I0 = 2131820665;
    public static int I1 = 2131820717;
    public static int I2 = 2131820783;
    public static int I3 = 2131820863;
    public static int I4 = 2131820955;
    public static int J = 2131820586;
    public static int J0 = 2131820666;
    public static int J1 = 2131820718;
    public static int J2 = 2131820784;
    public static int J3 = 2131820913;
    public static int J4 = 2131820956;
    public static int K = 2131820587;
    public static int K0 = 2131820667;
    public static int K1 = 2131820719;
    public static int K2 = 2131820785;
    public static int K3 = 2131820914;
    public static int K4 = 2131820957;
    public static int L = 2131820588;
    public static int L0 = 2131820668;
    public static int L1 = 2131820720;
    public static int L2 = 2131820786;
    public static int L3 = 2131820915;
    public static int L4 = 2131820958;
    public static int M = 2131820589;
    public static int M0 = 2131820669;
    public static int M1 = 2131820721;
    public static int M2 = 2131820787;
    public static int M3 = 2131820916;
    public static int M4 = 2131820959;
    public static int N = 2131820590;
    public static int N0 = 2131820670;
    public static int N1 = 2131820722;
    public static int N2 = 2131820788;
    public static int N3 = 2131820917;
    public static int N4 = 2131820960;
    public static int O = 2131820591;
    public static int O0 = 2131820671;
    public static int O1 = 2131820723;
    public static int O2 = 2131820789;
    public static int O3 = 2131820918;
    public static int O4 = 2131820961;
    public static int P = 2131820592;
    public static int P0 = 2131820672;
    public static int P1 = 2131820724;
    public static int P2 = 2131820790;
    public static int P3 = 2131820919;
    public static int P4 = 2131820962;
    public static int Q = 2131820593;
    public static int Q0 = 2131820673;
    public static int Q1 = 2131820725;
    public static int Q2 = 2131820791;
    public static int Q3 = 2131820864;
    public static int Q4 = 2131820963;
    public static int R = 2131820594;
    public static int R0 = 2131820678;
    public static int R1 = 2131820726;
    public static int R2 = 2131820792;
    public static int R3 = 2131820865;
    public static int R4 = 2131820964;
    public static int S = 2131820595;
    public static int S0 = 2131820674;
    public static int S1 = 2131820727;
    public static int S2 = 2131820793;
    public static int S3 = 2131820866;
    public static int S4 = 2131820965;
    public static int T = 2131820596;
    public static int T0 = 2131820675;
    public static int T1 = 2131820728;
    public static int T2 = 2131820794;
    public static int T3 = 2131820867;
    public static int T4 = 2131820966;
    public static int U = 2131820597;
    public static int U0 = 2131820676;
    public static int U1 = 2131820729;
    public static int U2 = 2131820795;
    public static int U3 = 2131820868;
    public static int U4 = 2131820967;
    public static int V = 2131820598;
    public static int V0 = 2131820677;
    public static int V1 = 2131820730;
    public static int V2 = 2131820796;
    public static int V3 = 2131820871;
    public static int V4 = 2131820968;
    public static int W = 2131820599;
    public static int W0 = 2131820679;
    public static int W1 = 2131820731;
    public static int W2 = 2131820797;
    public static int W3 = 2131820869;
    public static int W4 = 2131820969;
    public static int X = 2131820600;
    public static int X0 = 2131820680;
    public static int X1 = 2131820732;
    public static int X2 = 2131820798;
    public static int X3 = 2131820870;
    public static int X4 = 2131820970;
    public static int Y = 2131820601;
    public static int Y0 = 2131820681;
    public static int Y1 = 2131820733;
    public static int Y2 = 2131820799;
    public static int Y3 = 2131820872;
    public static int Y4 = 2131820971;
    public static int Z = 2131820602;
    public static int Z0 = 2131820682;
    public static int Z1 = 2131820734;
    public static int Z2 = 2131820800;
    public static int Z3 = 2131820873;
    public static int Z4 = 2131820972;
    /**
     * a and b are 2131820544 and 2131820545, but c is 2131820547, so 2131820546 has no field here.
     */
    public static int a = 2131820544;
    public static int a0 = 2131820603;
    public static int a1 = 2131820683;
    public static int a2 = 2131820735;
    public static int a3 = 2131820801;
    public static int a4 = 2131820876;
    public static int a5 = 2131820973;
    public static int b = 2131820545;
    public static int b0 = 2131820604;
    public static int b1 = 2131820684;
    public static int b2 = 2131820736;
    public static int b3 = 2131820802;
    public static int b4 = 2131820874;
    public static int b5 = 2131820974;
    public static int c = 2131820547;
    public static int c0 = 2131820605;
    public static int c1 = 2131820685;
    public static int c2 = 2131820737;
    public static int c3 = 2131820803;
    public static int c4 = 2131820875;
    public static int c5 = 2131820975;
    public static int d = 2131820548;
    public static int d0 = 2131820606;
    public static int d1 = 2131820686;
    public static int d2 = 2131820738;
    public static int d3 = 2131820804;
    public static int d4 = 2131820877;
    public static int d5 = 2131820976;
    public static int e = 2131820549;
    public static int e0 = 2131820607;
    public static int e1 = 2131820687;
    public static int e2 = 2131820748;
    public static int e3 = 2131820805;
    public static int e4 = 2131820878;
    public static int e5 = 2131820977;
    public static int f = 2131820555;
    public static int f0 = 2131820608;
    public static int f1 = 2131820688;
    public static int f2 = 2131820749;
    public static int f3 = 2131820806;
    public static int f4 = 2131820879;
    public static int f5 = 2131820978;
    public static int g = 2131820556;
    public static int g0 = 2131820609;
    public static int g1 = 2131820689;
    public static int g2 = 2131820754;
    public static int g3 = 2131820807;
    public static int g4 = 2131820882;
    public static int g5 = 2131820979;
    public static int h = 2131820557;
    public static int h0 = 2131820610;
    public static int h1 = 2131820690;
    public static int h2 = 2131820755;
    public static int h3 = 2131820808;
    public static int h4 = 2131820880;
    public static int h5 = 2131820980;
    public static int i = 2131820558;
    public static int i0 = 2131820642;
    public static int i1 = 2131820691;
    public static int i2 = 2131820756;
    public static int i3 = 2131820809;
    public static int i4 = 2131820881;
    public static int i5 = 2131820981;
    public static int j = 2131820559;
    public static int j0 = 2131820643;
    public static int j1 = 2131820692;
    public static int j2 = 2131820757;
    public static int j3 = 2131820810;
    public static int j4 = 2131820883;
    public static int j5 = 2131820982;
    public static int k = 2131820562;
    public static int k0 = 2131820644;
    public static int k1 = 2131820693;
    public static int k2 = 2131820758;
    public static int k3 = 2131820811;
    public static int k4 = 2131820884;
    public static int k5 = 2131820983;
    public static int l = 2131820561;
    public static int l0 = 2131820645;
    public static int l1 = 2131820699;
    public static int l2 = 2131820759;
    public static int l3 = 2131820812;
    public static int l4 = 2131820932;
    public static int l5 = 2131820984;
    public static int m = 2131820563;
    public static int m0 = 2131820646;
    public static int m1 = 2131820700;
    public static int m2 = 2131820760;
    public static int m3 = 2131820813;
    public static int m4 = 2131820933;
    public static int m5 = 2131820985;
    public static int n = 2131820564;
    public static int n0 = 2131820647;
    public static int n1 = 2131820694;
    public static int n2 = 2131820761;
    public static int n3 = 2131820814;
    public static int n4 = 2131820934;
    public static int n5 = 2131820986;
    public static int o = 2131820565;
    public static int o0 = 2131820648;
    public static int o1 = 2131820695;
    public static int o2 = 2131820762;
    public static int o3 = 2131820815;
    public static int o4 = 2131820935;
    public static int o5 = 2131820987;
    public static int p = 2131820566;
    public static int p0 = 2131820611;
    public static int p1 = 2131820696;
    public static int p2 = 2131820763;
    public static int p3 = 2131820816;
    public static int p4 = 2131820936;
    public static int p5 = 2131820988;
    public static int q = 2131820567;
    public static int q0 = 2131820612;
    public static int q1 = 2131820697;
    public static int q2 = 2131820764;
    public static int q3 = 2131820817;
    public static int q4 = 2131820937;
    public static int q5 = 2131820989;
    public static int r = 2131820568;
    public static int r0 = 2131820613;
    public static int r1 = 2131820698;
    public static int r2 = 2131820765;
    public static int r3 = 2131820818;
    public static int r4 = 2131820938;
    public static int r5 = 2131820990;
    public static int s = 2131820569;
    public static int s0 = 2131820617;
    public static int s1 = 2131820701;
    public static int s2 = 2131820766;
    public static int s3 = 2131820819;
    public static int s4 = 2131820939;
    public static int s5 = 2131820991;
    public static int t = 2131820570;
    public static int t0 = 2131820614;
    public static int t1 = 2131820702;
    public static int t2 = 2131820767;
    public static int t3 = 2131820820;
    public static int t4 = 2131820940;
    public static int t5 = 2131820992;
    public static int u = 2131820571;
    public static int u0 = 2131820615;
    public static int u1 = 2131820703;
    public static int u2 = 2131820768;
    public static int u3 = 2131820821;
    public static int u4 = 2131820941;
    public static int u5 = 2131820993;
    public static int v = 2131820572;
    public static int v0 = 2131820616;
    public static int v1 = 2131820704;
    public static int v2 = 2131820769;
    public static int v3 = 2131820822;
    public static int v4 = 2131820942;
    public static int v5 = 2131820994;
    public static int w = 2131820573;
    public static int w0 = 2131820618;
    public static int w1 = 2131820705;
    public static int w2 = 2131820770;
    public static int w3 = 2131820823;
    public static int w4 = 2131820943;
    public static int w5 = 2131820995;
    public static int x = 2131820574;
    public static int x0 = 2131820619;
    public static int x1 = 2131820706;
    public static int x2 = 2131820776;
    public static int x3 = 2131820824;
    /**
     * x4 (2131820949) and y4 (2131820950) fall between D4 (2131820948) and E4 (2131820951), so the
     * lowercase and uppercase fourth tiers interleave.
     */
    public static int x4 = 2131820949;
    public static int x5 = 2131820996;
    public static int y = 2131820575;
    public static int y0 = 2131820620;
    public static int y1 = 2131820707;
    public static int y2 = 2131820771;
    public static int y3 = 2131820825;
    public static int y4 = 2131820950;
    public static int y5 = 2131820997;
    public static int z = 2131820576;
    public static int z0 = 2131820624;
    public static int z1 = 2131820708;
    public static int z2 = 2131820772;
    public static int z3 = 2131820826;
    public static int z4 = 2131820944;
    public static int z5 = 2131820998;
  }


  /**
   * Pairs each int[] of ids with int positions into it. Taking names in the order a, b … z, A … Z,
   * a0 … Z0, a1 …, each array is followed by int fields numbered 0 up to its length minus one; for
   * example, J has six entries and K to P are 0 to 5. Each array lists its ids in ascending order,
   * so inserting an id shifts every later entry, and the int fields that follow must be renumbered
   * to stay in step.
   */
  public static final class Styleable
  {
    /**
     * Private constructor; Styleable only holds static arrays and positions.
     */
    private Styleable() { }

    /**
     * A to D (25–28) end the run that starts with b (0, no initializer) and c (1) through z (24);
     * its 29 values match the 29 entries of array a, the name just before b.
     */
    public static int A = 25;
    public static int A0 = 3;
    public static int A1 = 30;
    public static int A2 = 82;
    /**
     * A3 has no initializer, so it is 0; A3 and B3 (0, 1) cover the two entries of z3.
     */
    public static int A3;
    /**
     * A4 (0) and B4 (1) cover the two entries of z4.
     */
    public static int A4;
    /**
     * A5 is 0, the first of A5 to I5 (0–8), which cover the nine entries of z5.
     */
    public static int A5;
    /**
     * A6 is 0, the first of A6 to N6 (0–13), which cover the 14 ids in z6.
     */
    public static int A6;
    /**
     * A7 to F7 (23–28) end the run d7 (0) through z7 (22) that follows array c7, giving 29 values
     * for its 29 entries.
     */
    public static int A7 = 23;
    public static int B = 26;
    public static int B1 = 31;
    public static int B2 = 83;
    public static int B3 = 1;
    public static int B4 = 1;
    public static int B5 = 1;
    public static int B6 = 1;
    public static int B7 = 24;
    public static int C = 27;
    /**
     * C0 is 0; C0 to I0 (0–6) cover the seven entries of B0.
     */
    public static int C0;
    public static int C1 = 32;
    public static int C2 = 84;
    public static int C5 = 2;
    public static int C6 = 2;
    public static int C7 = 25;
    public static int D = 28;
    public static int D0 = 1;
    public static int D1 = 33;
    public static int D2 = 85;
    /**
     * D3 is 0; D3 to J3 (0–6) cover the seven entries of C3.
     */
    public static int D3;
    /**
     * D4 is 0; D4 to L4 (0–8) cover the nine entries of C4.
     */
    public static int D4;
    public static int D5 = 3;
    public static int D6 = 3;
    public static int D7 = 26;
    public static int E0 = 2;
    public static int E1 = 34;
    public static int E2 = 86;
    public static int E3 = 1;
    public static int E4 = 1;
    public static int E5 = 4;
    public static int E6 = 4;
    public static int E7 = 27;
    /**
     * F and H read 0, the only position in the one-entry arrays E and G that come before them.
     */
    public static int F;
    public static int F0 = 3;
    public static int F1 = 35;
    public static int F2 = 87;
    public static int F3 = 2;
    public static int F4 = 2;
    public static int F5 = 5;
    public static int F6 = 5;
    public static int F7 = 28;
    public static int G0 = 4;
    public static int G1 = 36;
    public static int G2 = 88;
    public static int G3 = 3;
    public static int G4 = 3;
    public static int G5 = 6;
    public static int G6 = 6;
    public static int H;
    public static int H0 = 5;
    public static int H1 = 37;
    public static int H2 = 89;
    public static int H3 = 4;
    public static int H4 = 4;
    public static int H5 = 7;
    public static int H6 = 7;
    /**
     * H7 is 0; H7 to L7 (0–4) cover the five entries of G7.
     */
    public static int H7;
    public static int I0 = 6;
    public static int I1 = 38;
    public static int I2 = 90;
    public static int I3 = 5;
    public static int I4 = 5;
    public static int I5 = 8;
    public static int I6 = 8;
    public static int I7 = 1;
    public static int J1 = 39;
    public static int J2 = 91;
    public static int J3 = 6;
    public static int J4 = 6;
    public static int J6 = 9;
    public static int J7 = 2;
    /**
     * K is 0, and K to P count 0–5 for the six entries of J. K0 likewise starts K0 to U0 (0–10)
     * for the eleven entries of J0.
     */
    public static int K;
    public static int K0;
    public static int K1 = 40;
    public static int K2 = 92;
    public static int K4 = 7;
    /**
     * K5, L5 and M5 (0–2) cover the three entries of J5.
     */
    public static int K5;
    public static int K6 = 10;
    public static int K7 = 3;
    public static int L = 1;
    public static int L0 = 1;
    public static int L1 = 41;
    public static int L2 = 93;
    /**
     * L3 to S3 (0–7) cover the eight entries of K3.
     */
    public static int L3;
    public static int L4 = 8;
    public static int L5 = 1;
    public static int L6 = 11;
    public static int L7 = 4;
    public static int M = 2;
    public static int M0 = 2;
    public static int M1 = 42;
    public static int M2 = 94;
    public static int M3 = 1;
    public static int M5 = 2;
    public static int M6 = 12;
    public static int N = 3;
    public static int N0 = 3;
    public static int N1 = 43;
    public static int N2 = 95;
    public static int N3 = 2;
    /**
     * N4 to Q4 (0–3) cover the four entries of M4.
     */
    public static int N4;
    public static int N6 = 13;
    /**
     * N7, O7 and P7 (0–2) cover M7, just as R7, S7 and T7 (0–2) cover Q7.
     */
    public static int N7;
    public static int O = 4;
    public static int O0 = 4;
    public static int O1 = 44;
    public static int O2 = 96;
    public static int O3 = 3;
    public static int O4 = 1;
    /**
     * O5 is 0, the only position in the one-entry array N5.
     */
    public static int O5;
    public static int O7 = 1;
    public static int P = 5;
    public static int P0 = 5;
    public static int P1 = 45;
    public static int P2 = 97;
    public static int P3 = 4;
    public static int P4 = 2;
    /**
     * P6 to b7 (0–12) cover the thirteen entries of O6; after Z6 at 10, a7 and b7 continue at 11
     * and 12.
     */
    public static int P6;
    public static int P7 = 2;
    public static int Q0 = 6;
    public static int Q1 = 46;
    public static int Q2 = 98;
    public static int Q3 = 5;
    public static int Q4 = 3;
    /**
     * Q5 (0) and R5 (1) cover the two Attribute ids in P5.
     */
    public static int Q5;
    public static int Q6 = 1;
    /**
     * R (0) and S (1) are the two positions in Q.
     */
    public static int R;
    public static int R0 = 7;
    public static int R1 = 47;
    public static int R2 = 99;
    public static int R3 = 6;
    public static int R5 = 1;
    public static int R6 = 2;
    public static int R7;
    public static int S = 1;
    public static int S0 = 8;
    public static int S1 = 48;
    public static int S2 = 100;
    public static int S3 = 7;
    /**
     * S4 (0) and T4 (1) cover R4.
     */
    public static int S4;
    public static int S6 = 3;
    public static int S7 = 1;
    public static int T0 = 9;
    public static int T1 = 49;
    public static int T2 = 101;
    public static int T4 = 1;
    /**
     * T5 to j6 (0–16) cover the seventeen entries of S5.
     */
    public static int T5;
    public static int T6 = 4;
    public static int T7 = 2;
    /**
     * U to b0 (0–7) cover the eight entries of T.
     */
    public static int U;
    public static int U0 = 10;
    public static int U1 = 50;
    public static int U2 = 102;
    /**
     * U3 to a4 (0–6) cover the seven entries of T3, including the last one, which has no Attribute
     * field of its own.
     */
    public static int U3;
    public static int U5 = 1;
    public static int U6 = 5;
    public static int V = 1;
    public static int V1 = 51;
    public static int V2 = 103;
    public static int V3 = 1;
    /**
     * V4 to a5 (0–5) cover the six entries of U4.
     */
    public static int V4;
    public static int V5 = 2;
    public static int V6 = 6;
    public static int W = 2;
    /**
     * W0 has no initializer and so is 0, the first of the longest run: X0 = 1, Y0 = 2, Z0 = 3, a1
     * = 4 … z1 = 29, A1 = 30 … Z2 = 107, a3 = 108 … m3 = 120. That run matches the 121 entries of
     * V0.
     */
    public static int W0;
    public static int W1 = 52;
    public static int W2 = 104;
    public static int W3 = 2;
    public static int W4 = 1;
    public static int W5 = 3;
    public static int W6 = 7;
    public static int X = 3;
    public static int X0 = 1;
    public static int X1 = 53;
    public static int X2 = 105;
    public static int X3 = 3;
    public static int X4 = 2;
    public static int X5 = 4;
    public static int X6 = 8;
    public static int Y = 4;
    public static int Y0 = 2;
    public static int Y1 = 54;
    public static int Y2 = 106;
    public static int Y3 = 4;
    public static int Y4 = 3;
    public static int Y5 = 5;
    public static int Y6 = 9;
    public static int Z = 5;
    public static int Z0 = 3;
    public static int Z1 = 55;
    public static int Z2 = 107;
    public static int Z3 = 5;
    public static int Z4 = 4;
    public static int Z5 = 6;
    public static int Z6 = 10;
    public static int a0 = 6;
    public static int a1 = 4;
    public static int a2 = 56;
    public static int a3 = 108;
    public static int a4 = 6;
    public static int a5 = 5;
    public static int a6 = 7;
    public static int a7 = 11;
    /**
     * b has no initializer, so it is 0, the first position of array a.
     */
    public static int b;
    public static int b0 = 7;
    public static int b1 = 5;
    public static int b2 = 57;
    public static int b3 = 109;
    public static int b6 = 8;
    public static int b7 = 12;
    public static int c = 1;
    public static int c1 = 6;
    public static int c2 = 58;
    public static int c3 = 110;
    /**
     * c4 to l4 (0–9) cover the ten entries of b4.
     */
    public static int c4;
    /**
     * c5 to y5 (0–22) cover the 23 entries of b5.
     */
    public static int c5;
    public static int c6 = 9;
    public static int d = 2;
    /**
     * d0 to i0 (0–5) cover the six entries of c0.
     */
    public static int d0;
    public static int d1 = 7;
    public static int d2 = 59;
    public static int d3 = 111;
    public static int d4 = 1;
    public static int d5 = 1;
    public static int d6 = 10;
    public static int d7;
    public static int e = 3;
    public static int e0 = 1;
    public static int e1 = 8;
    public static int e2 = 60;
    public static int e3 = 112;
    public static int e4 = 2;
    public static int e5 = 2;
    public static int e6 = 11;
    public static int e7 = 1;
    public static int f = 4;
    public static int f0 = 2;
    public static int f1 = 9;
    public static int f2 = 61;
    public static int f3 = 113;
    public static int f4 = 3;
    public static int f5 = 3;
    public static int f6 = 12;
    public static int f7 = 2;
    public static int g = 5;
    public static int g0 = 3;
    public static int g1 = 10;
    public static int g2 = 62;
    public static int g3 = 114;
    public static int g4 = 4;
    public static int g5 = 4;
    public static int g6 = 13;
    public static int g7 = 3;
    public static int h = 6;
    public static int h0 = 4;
    public static int h1 = 11;
    public static int h2 = 63;
    public static int h3 = 115;
    public static int h4 = 5;
    public static int h5 = 5;
    public static int h6 = 14;
    public static int h7 = 4;
    public static int i = 7;
    public static int i0 = 5;
    public static int i1 = 12;
    public static int i2 = 64;
    public static int i3 = 116;
    public static int i4 = 6;
    public static int i5 = 6;
    public static int i6 = 15;
    public static int i7 = 5;
    public static int j = 8;
    public static int j1 = 13;
    public static int j2 = 65;
    public static int j3 = 117;
    public static int j4 = 7;
    public static int j5 = 7;
    public static int j6 = 16;
    public static int j7 = 6;
    public static int k = 9;
    /**
     * k0 (0) and l0 (1) cover the two entries of j0.
     */
    public static int k0;
    public static int k1 = 14;
    public static int k2 = 66;
    public static int k3 = 118;
    public static int k4 = 8;
    public static int k5 = 8;
    public static int k7 = 7;
    public static int l = 10;
    public static int l0 = 1;
    public static int l1 = 15;
    public static int l2 = 67;
    public static int l3 = 119;
    public static int l4 = 9;
    public static int l5 = 9;
    /**
     * l6 to p6 (0–4) cover the five entries of k6.
     */
    public static int l6;
    public static int l7 = 8;
    public static int m = 11;
    public static int m1 = 16;
    public static int m2 = 68;
    /**
     * 120 is the largest position here and the last valid index of V0; any higher value used to
     * index V0 would throw ArrayIndexOutOfBoundsException.
     */
    public static int m3 = 120;
    public static int m5 = 10;
    public static int m6 = 1;
    public static int m7 = 9;
    public static int n = 12;
    /**
     * n0 to q0 (0–3) cover the four entries of m0.
     */
    public static int n0;
    public static int n1 = 17;
    public static int n2 = 69;
    /**
     * n4 to y4 (0–11) cover the twelve entries of m4.
     */
    public static int n4;
    public static int n5 = 11;
    public static int n6 = 2;
    public static int n7 = 10;
    public static int o = 13;
    public static int o0 = 1;
    public static int o1 = 18;
    public static int o2 = 70;
    /**
     * o3 is 0, the only position in n3.
     */
    public static int o3;
    public static int o4 = 1;
    public static int o5 = 12;
    public static int o6 = 3;
    public static int o7 = 11;
    public static int p = 14;
    public static int p0 = 2;
    public static int p1 = 19;
    public static int p2 = 71;
    public static int p4 = 2;
    public static int p5 = 13;
    public static int p6 = 4;
    public static int p7 = 12;
    public static int q = 15;
    public static int q0 = 3;
    public static int q1 = 20;
    public static int q2 = 72;
    /**
     * q3 to u3 (0–4) cover the five entries of p3.
     */
    public static int q3;
    public static int q4 = 3;
    public static int q5 = 14;
    public static int q7 = 13;
    public static int r = 16;
    public static int r1 = 21;
    public static int r2 = 73;
    public static int r3 = 1;
    public static int r4 = 4;
    public static int r5 = 15;
    /**
     * r6 to w6 (0–5) cover q6, which holds the same six numbers as c0.
     */
    public static int r6;
    public static int r7 = 14;
    public static int s = 17;
    /**
     * s0 to v0 (0–3) cover the four entries of r0.
     */
    public static int s0;
    public static int s1 = 22;
    public static int s2 = 74;
    public static int s3 = 2;
    public static int s4 = 5;
    public static int s5 = 16;
    public static int s6 = 1;
    public static int s7 = 15;
    public static int t = 18;
    public static int t0 = 1;
    public static int t1 = 23;
    public static int t2 = 75;
    public static int t3 = 3;
    public static int t4 = 6;
    public static int t5 = 17;
    public static int t6 = 2;
    public static int t7 = 16;
    public static int u = 19;
    public static int u0 = 2;
    public static int u1 = 24;
    public static int u2 = 76;
    public static int u3 = 4;
    public static int u4 = 7;
    public static int u5 = 18;
    public static int u6 = 3;
    public static int u7 = 17;
    public static int v = 20;
    public static int v0 = 3;
    public static int v1 = 25;
    public static int v2 = 77;
    public static int v4 = 8;
    public static int v5 = 19;
    public static int v6 = 4;
    public static int v7 = 18;
    public static int w = 21;
    public static int w1 = 26;
    public static int w2 = 78;
    /**
     * w3, x3 and y3 (0–2) cover the three entries of v3.
     */
    public static int w3;
    public static int w4 = 9;
    public static int w5 = 20;
    public static int w6 = 5;
    public static int w7 = 19;
    public static int x = 22;
    /**
     * x0, y0, z0 and A0 (0–3) cover the four entries of w0.
     */
    public static int x0;
    public static int x1 = 27;
    public static int x2 = 79;
    public static int x3 = 1;
    public static int x4 = 10;
    public static int x5 = 21;
    public static int x7 = 20;
    public static int y = 23;
    public static int y0 = 1;
    public static int y1 = 28;
    public static int y2 = 80;
    public static int y3 = 2;
    public static int y4 = 11;
    public static int y5 = 22;
    /**
     * y6 is 0, the only position in x6.
     */
    public static int y6;
    public static int y7 = 21;
    public static int z = 24;
    public static int z0 = 2;
    public static int z1 = 29;
    public static int z2 = 81;
    public static int z7 = 22;
    /**
     * 29 ids in ascending order, starting with Attribute.X, Y and Z (2130968632, 2130968634,
     * 2130968635). Positions b to D count into this exact order, so removing or inserting an entry
     * moves every later one and breaks those positions.
     */
    public static int[] a = { 2130968632, 2130968634, 2130968635, 2130968738, 2130968739, 2130968740, 2130968741,
        2130968742, 2130968743, 2130968757, 2130968762, 2130968763, 2130968774, 2130968821, 2130968826,
        2130968831, 2130968832, 2130968834, 2130968846, 2130968856, 2130968942, 2130968954, 2130968976,
        2130968984, 2130968985, 2130969052, 2130969055, 2130969125, 2130969135 };
    /**
     * E, G, x6, n3 and N5 each hold a single id, so 0 is their only position, and the field
     * following each one in name order reads 0 by default.
     */
    public static int[] E = { 16842931 };
    public static int[] G = { 16843071 };
    /**
     * Empty: indexing it at any position, including 0, throws ArrayIndexOutOfBoundsException, and
     * no int field follows it as a position.
     */
    public static int[] I = { };
    /**
     * Six Attribute ids in ascending order: X, Y, t0, y1, g3 and Q3.
     */
    public static int[] J = { 2130968632, 2130968634, 2130968715, 2130968821, 2130969055, 2130969135 };
    /**
     * Attribute.j1 and Attribute.I1, whose values 2130968780 and 2130968847 keep the ascending
     * order every array here follows.
     */
    public static int[] Q = { 2130968780, 2130968847 };
    /**
     * One number below the Attribute range, then the Attribute ids k0, l0, X1, Y1, k2, S2 and T2.
     */
    public static int[] T = { 16842994, 2130968668, 2130968669, 2130968933, 2130968934, 2130968951, 2130969027,
        2130969028 };
    /**
     * Same six numbers, in the same order, as q6, but the two are separate array objects, so
     * writing to an element of one leaves the other unchanged.
     */
    public static int[] c0 = { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
    /**
     * Two numbers below the Attribute range; 16842960 also appears in U4, b5 and Q7, and 16843161
     * in m0 and x6.
     */
    public static int[] j0 = { 16842960, 16843161 };
    public static int[] m0 = { 16843161, 16843849, 16843850, 16843851 };
    /**
     * One number below the Attribute range, followed by the Attribute ids Y2, F3 and G3.
     */
    public static int[] r0 = { 16843033, 2130969039, 2130969123, 2130969124 };
    /**
     * One number below the Attribute range, followed by the Attribute ids C3, D3 and E3; that
     * first number is also listed in z6.
     */
    public static int[] w0 = { 16843074, 2130969119, 2130969120, 2130969121 };
    /**
     * Seven numbers, all below the Attribute range; the first, 16842804, also opens J0.
     */
    public static int[] B0 = { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
    /**
     * Eleven entries: one number below the Attribute range, then Attribute S, T, U, V, W, k1, m1,
     * M1, U1 and m3.
     */
    public static int[] J0 = { 16842804, 2130968627, 2130968628, 2130968629, 2130968630, 2130968631, 2130968803,
        2130968806, 2130968865, 2130968929, 2130969087 };
    /**
     * 121 entries: two numbers below the Attribute range, then Attribute ids from a (2130968576)
     * upward. Attribute n is absent, so a position counted by hand from the Attribute names would
     * drift by one after m.
     */
    public static int[] V0 = { 16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580,
        2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588,
        2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597,
        2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605,
        2130968606, 2130968609, 2130968616, 2130968617, 2130968618, 2130968619, 2130968626, 2130968648,
        2130968662, 2130968663, 2130968664, 2130968665, 2130968666, 2130968671, 2130968672, 2130968683,
        2130968688, 2130968721, 2130968722, 2130968723, 2130968724, 2130968725, 2130968726, 2130968727,
        2130968728, 2130968729, 2130968732, 2130968750, 2130968759, 2130968760, 2130968761, 2130968764,
        2130968766, 2130968769, 2130968770, 2130968771, 2130968772, 2130968773, 2130968831, 2130968845,
        2130968931, 2130968932, 2130968935, 2130968936, 2130968937, 2130968938, 2130968939, 2130968940,
        2130968941, 2130968965, 2130968966, 2130968967, 2130968975, 2130968977, 2130968990, 2130968991,
        2130968992, 2130968993, 2130969018, 2130969019, 2130969020, 2130969021, 2130969035, 2130969036,
        2130969059, 2130969098, 2130969099, 2130969100, 2130969101, 2130969103, 2130969104, 2130969105,
        2130969106, 2130969109, 2130969110, 2130969137, 2130969138, 2130969139, 2130969140, 2130969148,
        2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157,
        2130969158, 2130969159 };
    /**
     * Holds only Attribute.M (2130968620).
     */
    public static int[] n3 = { 2130968620 };
    /**
     * Ends with 2130968863, which no Attribute field holds; it lies between L1 (2130968862) and M1
     * (2130968865). Attribute.N sits just before it.
     */
    public static int[] p3 = { 16843173, 16843551, 16844359, 2130968621, 2130968863 };
    /**
     * One number below the Attribute range, then Attribute o0 and p0.
     */
    public static int[] v3 = { 16843015, 2130968673, 2130968674 };
    /**
     * Attribute L1 and a3.
     */
    public static int[] z3 = { 2130968862, 2130969046 };
    /**
     * Seven entries: 16842931, also the sole entry of E and the first of M4, then Attribute O1,
     * P1, Q1, R1, S1 and T1.
     */
    public static int[] C3 = { 16842931, 2130968868, 2130968869, 2130968870, 2130968914, 2130968923, 2130968924 };
    /**
     * Eight Attribute ids: P, Q, c0, w0, b1, w1, U2 and y3.
     */
    public static int[] K3 = { 2130968623, 2130968624, 2130968638, 2130968720, 2130968767, 2130968818, 2130969034,
        2130969115 };
    /**
     * Attribute n1 through s1 (2130968807–2130968812), then 2130968813, a value with no Attribute
     * field, before t1 at 2130968814.
     */
    public static int[] T3 = { 2130968807, 2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130968813 };
    /**
     * Five numbers below the Attribute range, then Attribute l1, t1, u1, v1 and Z3.
     */
    public static int[] b4 = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130968805, 2130968814, 2130968815,
        2130968816, 2130969145 };
    /**
     * Twelve entries, all below the Attribute range and in ascending order, like every array here.
     */
    public static int[] m4 = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
        16844048, 16844049, 16844050, 16844051 };
    /**
     * Two numbers below the Attribute range; 16843173 also opens p3.
     */
    public static int[] z4 = { 16843173, 16844052 };
    /**
     * Five numbers below the Attribute range, then Attribute X0, Z0, j2 and Q2.
     */
    public static int[] C4 = { 16842927, 16842948, 16843046, 16843047, 16843048, 2130968763, 2130968765, 2130968949,
        2130969024 };
    /**
     * Four numbers, all below the Attribute range; the first is the same value that E holds.
     */
    public static int[] M4 = { 16842931, 16842996, 16842997, 16843137 };
    /**
     * Two consecutive numbers below the Attribute range.
     */
    public static int[] R4 = { 16843436, 16843437 };
    /**
     * Six numbers below the Attribute range; the first five also appear in b5, but 16843232 does
     * not.
     */
    public static int[] U4 = { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
    /**
     * 23 entries: thirteen numbers below the Attribute range, then Attribute n, F, G, O, I0, D1,
     * E1, o2, P2 and V3.
     */
    public static int[] b5 = { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
        16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968607, 2130968608, 2130968622,
        2130968737, 2130968840, 2130968841, 2130968957, 2130969023, 2130969141 };
    /**
     * Seven numbers below the Attribute range, starting with 16842926, which is also V0's second
     * entry, then Attribute A2 and b3.
     */
    public static int[] z5 = { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130968978,
        2130969050 };
    /**
     * Two numbers below the Attribute range, then Attribute p2; 16843126 is also in k6.
     */
    public static int[] J5 = { 16843126, 16843465, 2130968958 };
    /**
     * Holds only Attribute.Z2 (2130969041).
     */
    public static int[] N5 = { 2130969041 };
    /**
     * Attribute q2 and t2.
     */
    public static int[] P5 = { 2130968960, 2130968963 };
    /**
     * 17 entries: four numbers below the Attribute range, then Attribute s0, H0, S0, x1, F1, N1,
     * D2, E2, J2, K2, c3, h3 and b4.
     */
    public static int[] S5 = { 16842970, 16843039, 16843296, 16843364, 2130968708, 2130968733, 2130968758,
        2130968819, 2130968842, 2130968866, 2130968986, 2130968987, 2130969016, 2130969017, 2130969051,
        2130969056, 2130969149 };
    /**
     * Four numbers below the Attribute range, then Attribute y2, which also appears in a and c7.
     */
    public static int[] k6 = { 16842930, 16843126, 16843131, 16843362, 2130968976 };
    /**
     * Same contents as c0, so each of the positions r6 to w6 picks the same id that d0 to i0 pick
     * from c0.
     */
    public static int[] q6 = { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
    /**
     * One number, also present in j0 and m0.
     */
    public static int[] x6 = { 16843161 };
    /**
     * 14 entries: three numbers below the Attribute range, then Attribute R2, X2, i3, j3, l3, z3,
     * A3, B3, W3, X3 and Y3.
     */
    public static int[] z6 = { 16843044, 16843045, 16843074, 2130969026, 2130969037, 2130969057, 2130969058,
        2130969060, 2130969116, 2130969117, 2130969118, 2130969142, 2130969143, 2130969144 };
    /**
     * Thirteen entries: eleven numbers below the Attribute range, then Attribute m1 and m3, the
     * same two that J0 holds.
     */
    public static int[] O6 = { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
        16843107, 16843108, 16843692, 2130968806, 2130969087 };
    /**
     * 29 entries, the same count as a, and it shares several ids with a, such as Attribute J0 to
     * O0 (2130968738–2130968743). The positions d7 to F7 belong to this array and b to D to a,
     * even though both runs cover 0 to 28.
     */
    public static int[] c7 = { 16842927, 16843072, 2130968667, 2130968716, 2130968717, 2130968738, 2130968739,
        2130968740, 2130968741, 2130968742, 2130968743, 2130968942, 2130968943, 2130968947, 2130968952,
        2130968953, 2130968976, 2130969052, 2130969053, 2130969054, 2130969125, 2130969127, 2130969128,
        2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134 };
    /**
     * Two numbers below the Attribute range, then Attribute r2, s2 and x3.
     */
    public static int[] G7 = { 16842752, 16842970, 2130968961, 2130968962, 2130969114 };
    /**
     * One number below the Attribute range, then Attribute a0 and b0.
     */
    public static int[] M7 = { 16842964, 2130968636, 2130968637 };
    /**
     * Three numbers below the Attribute range; 16842960 also appears in j0, U4 and b5, and
     * 16842994 opens T.
     */
    public static int[] Q7 = { 16842960, 16842994, 16842995 };
  }
}
