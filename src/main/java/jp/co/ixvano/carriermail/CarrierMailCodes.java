package jp.co.ixvano.carriermail;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

// Numeric result and type codes, plus a logger that is set up in a static block.
public class CarrierMailCodes {

	/**
	 * May be null after static initialization, so any use of it has to check for null first.
	 */
	private static final DcmPrettyLog log;

	/**
	 * These are compile-time constants, so javac copies their values into every class that reads
	 * them. Changing a number here has no effect on those classes until they are recompiled as
	 * well.
	 */
	public static final int CODE_13004 = 13004;

	public static final int CODE_14004 = 14004;

	public static final int CODE_15004 = 15004;

	public static final int CODE_10005 = 10005;

	public static final int CODE_10006 = 10006;

	public static final int CODE_10007 = 10007;

	public static final int CODE_10008 = 10008;

	public static final int CODE_10009 = 10009;

	public static final int CODE_10010 = 10010;

	public static final int CODE_10011 = 10011;

	public static final int CODE_12004 = 12004;

	/**
	 * This is the only negative value in the class, so it can never equal any other constant here.
	 */
	public static final int INVALID = -1;

	/**
	 * The values 1 through 12 form an unbroken run across the TYPE_ and CODE_ names. A new member
	 * of this group needs a number above 12, or it will share a value with an existing name.
	 */
	public static final int TYPE_INFO = 1;
	public static final int CODE_2 = 2;
	public static final int CODE_3 = 3;

	public static final int TYPE_RETRY = 4;

	public static final int TYPE_WARNING = 5;
	public static final int CODE_6 = 6;

	public static final int TYPE_CANCEL = 7;
	public static final int CODE_8 = 8;
	public static final int CODE_9 = 9;
	public static final int CODE_10 = 10;

	public static final int TYPE_NOTICE = 11;
	public static final int CODE_12 = 12;
	public static final int CODE_90 = 90;

	public static final int CODE_10000 = 10000;

	/**
	 * Every other constant in this class is below this value (the largest is 50002), so a number
	 * of 100000 or more cannot equal any of them.
	 */
	public static final int BASE_CODE_LARGE = 100000;

	public static final int BASE_CODE_SMALL = 1000;

	public static final int CODE_2000 = 2000;

	public static final int CODE_3000 = 3000;

	public static final int CODE_4000 = 4000;

	public static final int CODE_5000 = 5000;

	public static final int CODE_10001 = 10001;

	/**
	 * Same value as CODE_10001. Both names cannot appear as case labels in one switch, because
	 * Java rejects duplicate case constants. A lookup by value also cannot tell the two names
	 * apart.
	 */
	public static final int CODE_10001_2 = 10001;

	public static final int CODE_10002 = 10002;

	public static final int CODE_10004 = 10004;

	public static final int CODE_11004 = 11004;

	public static final int CODE_10039 = 10039;

	public static final int CODE_10040 = 10040;

	public static final int CODE_10041 = 10041;

	public static final int CODE_10044 = 10044;

	public static final int CODE_10045 = 10045;

	public static final int CODE_10046 = 10046;

	public static final int CODE_10047 = 10047;

	public static final int CODE_10048 = 10048;

	public static final int CODE_10049 = 10049;

	public static final int CODE_10050 = 10050;

	public static final int CODE_10038 = 10038;

	public static final int CODE_10012 = 10012;

	public static final int CODE_10013 = 10013;

	public static final int CODE_10014 = 10014;

	public static final int CODE_10015 = 10015;

	public static final int CODE_10016 = 10016;

	public static final int CODE_10017 = 10017;

	public static final int CODE_10018 = 10018;

	/**
	 * Same value as CODE_10018, so it is indistinguishable from it at run time and cannot sit
	 * beside it in a switch.
	 */
	public static final int CODE_10018_2 = 10018;

	public static final int CODE_10019 = 10019;

	public static final int CODE_10020 = 10020;

	public static final int CODE_10023 = 10023;

	public static final int CODE_10024 = 10024;

	public static final int CODE_10026 = 10026;

	public static final int CODE_11027 = 11027;

	public static final int CODE_12027 = 12027;

	public static final int CODE_13027 = 13027;

	public static final int CODE_14027 = 14027;

	public static final int CODE_10028 = 10028;

	public static final int CODE_11030 = 11030;

	public static final int CODE_12030 = 12030;

	public static final int CODE_13030 = 13030;

	public static final int CODE_10033 = 10033;

	public static final int CODE_10034 = 10034;

	public static final int CODE_10035 = 10035;

	public static final int CODE_10036 = 10036;

	public static final int CODE_10037 = 10037;

	public static final int CODE_10093 = 10093;

	public static final int CODE_10107 = 10107;

	public static final int CODE_10109 = 10109;

	public static final int CODE_10110 = 10110;

	public static final int CODE_10111 = 10111;

	public static final int CODE_11113 = 11113;

	public static final int CODE_12113 = 12113;

	/**
	 * CODE_11113, CODE_11113_2 and CODE_11113_3 all hold 11113, so only one of the three names may
	 * be used as a case label in a given switch.
	 */
	public static final int CODE_11113_2 = 11113;

	public static final int CODE_11113_3 = 11113;

	public static final int CODE_10115 = 10115;

	public static final int CODE_10092 = 10092;

	public static final int CODE_10051 = 10051;

	public static final int CODE_10052 = 10052;

	public static final int CODE_10053 = 10053;

	public static final int CODE_10055 = 10055;

	public static final int CODE_10056 = 10056;

	public static final int CODE_10058 = 10058;

	public static final int CODE_10059 = 10059;

	public static final int CODE_10060 = 10060;

	public static final int CODE_10062 = 10062;

	public static final int CODE_10063 = 10063;

	public static final int CODE_10064 = 10064;

	public static final int CODE_10065 = 10065;

	public static final int CODE_10066 = 10066;

	/**
	 * Same value as CODE_10066. Comparing a code against either name gives the same result.
	 */
	public static final int CODE_10066_2 = 10066;

	public static final int CODE_10067 = 10067;

	public static final int CODE_10069 = 10069;

	public static final int CODE_10071 = 10071;

	public static final int CODE_10073 = 10073;

	public static final int CODE_10075 = 10075;

	public static final int CODE_10076 = 10076;

	public static final int CODE_10077 = 10077;

	public static final int CODE_10078 = 10078;

	public static final int CODE_10079 = 10079;

	public static final int CODE_10080 = 10080;

	public static final int CODE_10090 = 10090;

	public static final int CODE_10091 = 10091;

	public static final int CODE_10143 = 10143;

	public static final int CODE_10144 = 10144;

	/**
	 * Same value as CODE_10144, so the two names cannot be told apart at run time.
	 */
	public static final int CODE_10144_2 = 10144;

	public static final int CODE_10145 = 10145;

	public static final int CODE_10147 = 10147;

	public static final int CODE_10148 = 10148;

	public static final int CODE_10149 = 10149;

	public static final int CODE_10150 = 10150;

	public static final int CODE_10151 = 10151;

	public static final int CODE_10154 = 10154;

	public static final int CODE_10142 = 10142;


	public static final int CODE_10116 = 10116;

	/**
	 * Same value as CODE_10116, so only one of the two may appear as a case label in a given
	 * switch.
	 */
	public static final int CODE_10116_2 = 10116;

	public static final int CODE_10119 = 10119;

	public static final int CODE_10120 = 10120;

	public static final int CODE_10121 = 10121;

	public static final int CODE_10122 = 10122;

	public static final int CODE_10123 = 10123;

	public static final int CODE_10124 = 10124;

	public static final int CODE_10125 = 10125;

	public static final int CODE_10126 = 10126;

	public static final int CODE_10127 = 10127;

	/**
	 * Same value as CODE_10127. Renumbering one of the pair silently splits them into separate
	 * codes.
	 */
	public static final int CODE_10127_2 = 10127;

	public static final int CODE_10129 = 10129;

	public static final int CODE_10130 = 10130;

	public static final int CODE_10131 = 10131;

	public static final int CODE_11132 = 11132;

	public static final int CODE_12132 = 12132;

	public static final int CODE_10133 = 10133;

	public static final int CODE_10134 = 10134;

	public static final int CODE_10135 = 10135;

	public static final int CODE_10136 = 10136;

	public static final int CODE_10137 = 10137;

	public static final int CODE_10138 = 10138;

	public static final int CODE_10139 = 10139;

	public static final int CODE_10141 = 10141;

	public static final int CODE_10184 = 10184;

	public static final int CODE_10185 = 10185;

	public static final int CODE_10186 = 10186;

	public static final int CODE_10187 = 10187;

	public static final int CODE_10188 = 10188;

	public static final int CODE_10189 = 10189;

	public static final int CODE_10190 = 10190;

	public static final int CODE_10191 = 10191;

	public static final int CODE_10192 = 10192;

	public static final int CODE_10193 = 10193;

	public static final int CODE_10183 = 10183;

	public static final int CODE_11155 = 11155;

	public static final int CODE_12155 = 12155;

	public static final int CODE_10158 = 10158;

	/**
	 * Same value as CODE_10158.
	 */
	public static final int CODE_10158_2 = 10158;

	public static final int CODE_10159 = 10159;

	public static final int CODE_10160 = 10160;

	public static final int CODE_10161 = 10161;

	public static final int CODE_10162 = 10162;

	public static final int CODE_10163 = 10163;

	/**
	 * CODE_10163, CODE_10163_2 and CODE_10163_3 all hold 10163. A switch can list only one of
	 * them, and a lookup by value cannot tell which name was meant.
	 */
	public static final int CODE_10163_2 = 10163;

	public static final int CODE_10163_3 = 10163;

	public static final int CODE_10164 = 10164;

	public static final int CODE_10167 = 10167;

	public static final int CODE_10169 = 10169;

	public static final int CODE_10170 = 10170;

	public static final int CODE_10171 = 10171;

	/**
	 * Same value as CODE_10171.
	 */
	public static final int CODE_10171_2 = 10171;

	public static final int CODE_10173 = 10173;

	public static final int CODE_10174 = 10174;

	public static final int CODE_11175 = 11175;

	public static final int CODE_10176 = 10176;

	public static final int CODE_10177 = 10177;

	public static final int CODE_10178 = 10178;

	public static final int CODE_10179 = 10179;

	public static final int CODE_10181 = 10181;

	public static final int CODE_10182 = 10182;

	public static final int CODE_10226 = 10226;

	public static final int CODE_10227 = 10227;

	public static final int CODE_10228 = 10228;

	public static final int CODE_10229 = 10229;

	public static final int CODE_10230 = 10230;

	public static final int CODE_10231 = 10231;

	public static final int CODE_10401 = 10401;

	public static final int CODE_10402 = 10402;

	public static final int CODE_10405 = 10405;

	public static final int CODE_10408 = 10408;

	public static final int CODE_10225 = 10225;

	public static final int CODE_10194 = 10194;

	public static final int CODE_10195 = 10195;

	public static final int CODE_10196 = 10196;

	public static final int CODE_10197 = 10197;

	public static final int CODE_10200 = 10200;

	public static final int CODE_10201 = 10201;

	/**
	 * Same value as CODE_10201.
	 */
	public static final int CODE_10201_2 = 10201;

	public static final int CODE_10202 = 10202;

	public static final int CODE_10203 = 10203;

	/**
	 * Same value as CODE_10203.
	 */
	public static final int CODE_10203_2 = 10203;

	public static final int CODE_10204 = 10204;

	public static final int CODE_10205 = 10205;

	public static final int CODE_10206 = 10206;

	public static final int CODE_10207 = 10207;

	public static final int CODE_10208 = 10208;

	/**
	 * Same value as CODE_10208.
	 */
	public static final int CODE_10208_2 = 10208;

	public static final int CODE_10209 = 10209;

	public static final int CODE_10210 = 10210;

	/**
	 * Same value as CODE_10210.
	 */
	public static final int CODE_10210_2 = 10210;

	public static final int CODE_10211 = 10211;

	public static final int CODE_10212 = 10212;

	public static final int CODE_10216 = 10216;

	public static final int CODE_10217 = 10217;

	public static final int CODE_10666 = 10666;

	public static final int CODE_10221 = 10221;

	public static final int CODE_10224 = 10224;


	public static final int CODE_10450 = 10450;

	public static final int CODE_10451 = 10451;

	public static final int CODE_10452 = 10452;

	public static final int CODE_10453 = 10453;

	public static final int CODE_10454 = 10454;

	public static final int CODE_10455 = 10455;

	public static final int CODE_10457 = 10457;

	public static final int CODE_10460 = 10460;

	public static final int CODE_10461 = 10461;

	public static final int CODE_10462 = 10462;

	public static final int CODE_10449 = 10449;

	public static final int CODE_10413 = 10413;

	public static final int CODE_10414 = 10414;

	public static final int CODE_10415 = 10415;

	public static final int CODE_10416 = 10416;

	public static final int CODE_10417 = 10417;

	public static final int CODE_10418 = 10418;

	public static final int CODE_10419 = 10419;

	public static final int CODE_10420 = 10420;

	public static final int CODE_10421 = 10421;

	public static final int CODE_10422 = 10422;

	public static final int CODE_10426 = 10426;

	public static final int CODE_10427 = 10427;

	public static final int CODE_10429 = 10429;

	public static final int CODE_10430 = 10430;

	public static final int CODE_10432 = 10432;

	public static final int CODE_10433 = 10433;

	public static final int CODE_10434 = 10434;

	public static final int CODE_10435 = 10435;

	public static final int CODE_10436 = 10436;

	public static final int CODE_10437 = 10437;

	public static final int CODE_10439 = 10439;

	public static final int CODE_10440 = 10440;

	public static final int CODE_10442 = 10442;

	public static final int CODE_10443 = 10443;

	public static final int CODE_10444 = 10444;

	public static final int CODE_10447 = 10447;

	public static final int CODE_10496 = 10496;

	public static final int CODE_10497 = 10497;

	public static final int CODE_10498 = 10498;

	public static final int CODE_10499 = 10499;

	public static final int CODE_10500 = 10500;

	public static final int CODE_10502 = 10502;

	public static final int CODE_10503 = 10503;

	public static final int CODE_10505 = 10505;

	public static final int CODE_10506 = 10506;

	public static final int CODE_10507 = 10507;

	public static final int CODE_10495 = 10495;

	public static final int CODE_10463 = 10463;

	public static final int CODE_10464 = 10464;

	public static final int CODE_10469 = 10469;

	public static final int CODE_10470 = 10470;

	public static final int CODE_10643 = 10643;

	public static final int CODE_10736 = 10736;

	public static final int CODE_10642 = 10642;

	public static final int CODE_10474 = 10474;

	public static final int CODE_10475 = 10475;

	public static final int CODE_10476 = 10476;

	public static final int CODE_10478 = 10478;

	public static final int CODE_10479 = 10479;

	public static final int CODE_10480 = 10480;

	public static final int CODE_10481 = 10481;

	public static final int CODE_10483 = 10483;

	public static final int CODE_10485 = 10485;

	/**
	 * CODE_10485, CODE_10485_2 and CODE_10485_3 all hold 10485, so the three names cannot be used
	 * as separate cases in one switch.
	 */
	public static final int CODE_10485_2 = 10485;

	public static final int CODE_10485_3 = 10485;

	public static final int CODE_10486 = 10486;

	public static final int CODE_10487 = 10487;

	public static final int CODE_10488 = 10488;

	public static final int CODE_10490 = 10490;

	public static final int CODE_10491 = 10491;

	public static final int CODE_10492 = 10492;

	public static final int CODE_10493 = 10493;

	public static final int CODE_10494 = 10494;

	public static final int CODE_10546 = 10546;

	public static final int CODE_10547 = 10547;

	public static final int CODE_10548 = 10548;

	public static final int CODE_10554 = 10554;

	public static final int CODE_10555 = 10555;

	public static final int CODE_10564 = 10564;

	public static final int CODE_10570 = 10570;

	public static final int CODE_10575 = 10575;

	public static final int CODE_10576 = 10576;

	public static final int CODE_10578 = 10578;

	public static final int CODE_10545 = 10545;

	public static final int CODE_10509 = 10509;

	public static final int CODE_10510 = 10510;

	public static final int CODE_11511 = 11511;

	public static final int CODE_12511 = 12511;

	public static final int CODE_10512 = 10512;

	/**
	 * Same value as CODE_10512.
	 */
	public static final int CODE_10512_2 = 10512;

	public static final int CODE_10513 = 10513;

	public static final int CODE_10514 = 10514;

	public static final int CODE_10515 = 10515;

	public static final int CODE_10517 = 10517;

	public static final int CODE_10518 = 10518;

	public static final int CODE_10519 = 10519;

	public static final int CODE_10520 = 10520;

	public static final int CODE_10521 = 10521;

	public static final int CODE_10522 = 10522;

	public static final int CODE_10523 = 10523;

	public static final int CODE_10524 = 10524;

	public static final int CODE_10526 = 10526;

	public static final int CODE_10527 = 10527;

	public static final int CODE_10530 = 10530;

	public static final int CODE_10532 = 10532;

	public static final int CODE_10533 = 10533;

	public static final int CODE_10541 = 10541;

	public static final int CODE_10543 = 10543;

	public static final int CODE_10544 = 10544;

	public static final int CODE_10636 = 10636;

	public static final int CODE_10635 = 10635;

	public static final int CODE_10629 = 10629;

	public static final int CODE_10657 = 10657;

	public static final int CODE_10658 = 10658;

	public static final int CODE_10660 = 10660;

	public static final int CODE_10667 = 10667;

	public static final int CODE_10701 = 10701;

	public static final int CODE_10702 = 10702;

	public static final int CODE_10708 = 10708;

	public static final int CODE_10639 = 10639;

	public static final int CODE_10579 = 10579;

	public static final int CODE_10581 = 10581;

	public static final int CODE_10584 = 10584;

	public static final int CODE_10585 = 10585;

	public static final int CODE_10597 = 10597;

	public static final int CODE_10603 = 10603;

	public static final int CODE_10620 = 10620;

	public static final int CODE_10622 = 10622;

	public static final int CODE_10623 = 10623;

	public static final int CODE_10625 = 10625;

	public static final int CODE_10626 = 10626;

	public static final int CODE_10648 = 10648;

	public static final int CODE_10649 = 10649;

	public static final int CODE_1390  = 1390;

	public static final int CODE_11000 = 11000;

	public static final int CODE_11001 = 11001;

	public static final int CODE_23018 = 23018;

	public static final int CODE_10621 = 10621;

	public static final int CODE_10659 = 10659;

	public static final int CODE_10732 = 10732;

	public static final int CODE_10709 = 10709;

	public static final int CODE_10630 = 10630;

	public static final int CODE_10631 = 10631;

	public static final int CODE_10637 = 10637;

	public static final int CODE_10638 = 10638;

	public static final int CODE_10640 = 10640;

	public static final int CODE_1034 = 1034;

	public static final int CODE_1060 = 1060;

	public static final int CODE_1061 = 1061;

	public static final int CODE_1067 = 1067;

	public static final int CODE_1086 = 1086;

	public static final int CODE_1096 = 1096;

	public static final int CODE_1248 = 1248;

	public static final int CODE_1702 = 1702;

	public static final int CODE_1721 = 1721;

	public static final int CODE_1722 = 1722;

	public static final int CODE_1028 = 1028;

	public static final int CODE_10706 = 10706;

	public static final int CODE_10710 = 10710;

	public static final int CODE_10712 = 10712;

	public static final int CODE_10713 = 10713;

	public static final int CODE_10714 = 10714;

	public static final int CODE_10715 = 10715;

	public static final int CODE_10716 = 10716;

	public static final int CODE_10721 = 10721;

	public static final int CODE_10722 = 10722;

	public static final int CODE_10725 = 10725;

	public static final int CODE_10727 = 10727;

	public static final int CODE_10728 = 10728;

	public static final int CODE_10729 = 10729;

	public static final int CODE_10730 = 10730;

	public static final int CODE_10731 = 10731;

	public static final int CODE_10737 = 10737;

	public static final int CODE_10744 = 10744;

	public static final int CODE_10745 = 10745;

	public static final int CODE_10747 = 10747;

	public static final int CODE_10748 = 10748;

	public static final int CODE_10749 = 10749;

	public static final int CODE_10751 = 10751;

	public static final int CODE_10752 = 10752;

	public static final int CODE_1007 = 1007;

	public static final int CODE_1008 = 1008;

	public static final int CODE_1009 = 1009;

	public static final int CODE_1379 = 1379;

	public static final int CODE_1380 = 1380;

	public static final int CODE_1381 = 1381;

	public static final int CODE_1382 = 1382;

	public static final int CODE_1383 = 1383;

	public static final int CODE_1384 = 1384;

	public static final int CODE_1385 = 1385;

	public static final int CODE_1386 = 1386;

	public static final int CODE_1387 = 1387;

	public static final int CODE_1388 = 1388;

	public static final int CODE_1375 = 1375;

	public static final int CODE_1723 = 1723;

	public static final int CODE_1724 = 1724;

	public static final int CODE_1725 = 1725;

	public static final int CODE_1260 = 1260;

	public static final int CODE_1280 = 1280;

	public static final int CODE_1287 = 1287;

	public static final int CODE_1317 = 1317;

	public static final int CODE_1319 = 1319;

	public static final int CODE_1321 = 1321;

	public static final int CODE_1337 = 1337;

	public static final int CODE_2337 = 2337;

	public static final int CODE_1339 = 1339;

	public static final int CODE_1341 = 1341;

	public static final int CODE_1353 = 1353;

	public static final int CODE_1354 = 1354;

	public static final int CODE_1355 = 1355;

	public static final int CODE_1356 = 1356;

	public static final int CODE_1357 = 1357;

	public static final int CODE_1358 = 1358;

	public static final int CODE_1361 = 1361;

	public static final int CODE_1364 = 1364;

	public static final int CODE_1369 = 1369;

	public static final int CODE_1370 = 1370;

	public static final int CODE_1372 = 1372;

	public static final int CODE_1373 = 1373;

	public static final int CODE_1374 = 1374;

	/**
	 * Because this is a constant false, javac leaves out the body of any if (DEBUG_ENABLED) block.
	 * Switching it to true takes a rebuild of this class.
	 */
	private static final boolean DEBUG_ENABLED = false;

	public static final int CODE_50002 = 50002;

	public static final int CODE_1389 = 1389;

	public static final int CODE_1391 = 1391;

	public static final int CODE_1400 = 1400;

	/**
	 * Same value as CODE_2000, so the two names cannot be distinguished at run time and cannot
	 * both be case labels in one switch.
	 */
	public static final int CODE_2000_2 = 2000;

	public static final int CODE_2002 = 2002;

	public static final int CODE_10644 = 10644;

	public static final int CODE_10645 = 10645;

	public static final int CODE_10653 = 10653;

	public static final int CODE_10703 = 10703;

	public static final int CODE_10717 = 10717;

	public static final int CODE_2003 = 2003;

	public static final int CODE_10707 = 10707;

	public static final int CODE_11707 = 11707;

	public static final int CODE_10627 = 10627;

	public static final int CODE_10628 = 10628;

	public static final int CODE_10668 = 10668;

	public static final int CODE_10705 = 10705;

	public static final int CODE_40000 = 40000;

	public static final int CODE_40001 = 40001;

	public static final int CODE_40002 = 40002;

	public static final int CODE_40003 = 40003;

	public static final int CODE_40004 = 40004;

	public static final int CODE_40005 = 40005;

	public static final int CODE_40006 = 40006;

	public static final int CODE_40007 = 40007;

	public static final int CODE_50001 = 50001;

	static {
		// A local is used because a static final field must be assigned exactly once. Setting log
		// in the try and again in the catch would not compile, so the result is collected here and
		// copied once after the try.
		DcmPrettyLog logger = null;
		try {
			// Only LoggerException is caught. Any other exception thrown here, including a
			// ClassCastException if the factory returns a logger of another type, aborts class
			// initialization. Java then throws ExceptionInInitializerError on first use of the
			// class and NoClassDefFoundError on every later use, even when the caller only reads
			// one of the int codes.
			logger = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.valueOf("9${58v7./82=0-.l %74.-;'*%!`.3%;%=!/y<0;73:p\u001bi`nlcAgsi", 83));
		} catch (LoggerException e) {
			// the logger stays null when it cannot be obtained
		}
		// This is the only place log is set. It holds whatever the try produced, which is null
		// when getLogger threw LoggerException.
		log = logger;
	}

}
