/*
 * Represents one ModApi message of type 0x114 whose body is nothing but an ordered list of ASN.1
 * stream events, mostly primitive tags keyed by the numeric DCB_* constants declared here.
 * readModApi decodes an incoming stream into that list and drops the StartDocument and EndDocument
 * markers, while writeModApi puts fresh markers around the stored events, so reading a message and
 * writing it again keeps the same framing. The constants sit in blocks that begin at multiples of
 * 256. toString masks each tag number with 0xF00 to find its block, and the block decides whether
 * the value prints as an integer, a quoted string or a bare equals sign; the tag's name comes from
 * a static map built once at class load. The event list is the only per-instance state, equals and
 * hashCode look at nothing else, and the constructors and setters differ in whether they copy the
 * list they are given.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

import com.jaltatia.conferencing.api.asn1.stream.ASN1EventFactory;
import com.jaltatia.conferencing.api.asn1.stream.ASN1EventReader;
import com.jaltatia.conferencing.api.asn1.stream.ASN1EventWriter;
import com.jaltatia.conferencing.api.asn1.stream.ASN1Factory;
import com.jaltatia.conferencing.api.asn1.stream.ASN1StreamException;
import com.jaltatia.conferencing.api.asn1.stream.events.ASN1Event;
import com.jaltatia.conferencing.api.asn1.stream.events.EndDocument;
import com.jaltatia.conferencing.api.asn1.stream.events.PrimitiveTag;
import com.jaltatia.conferencing.api.asn1.stream.events.StartDocument;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiInput;
import com.jaltatia.conferencing.api.modapi.protocol.ModApiOutput;
import com.jaltatia.conferencing.api.modapi.protocol.ProtocolVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance carries its fields purely as a list of events rather than as typed members. Adding
 * a new tag therefore needs a constant and a map entry here but no change to reading or writing,
 * which pass every event through unchanged apart from the document markers.
 */
public class Status extends AbstractCommand {
   
   /**
    * Block bases are multiples of 256, so the bits kept by the 0xF00 mask in toString equal the
    * base of the block a tag belongs to. This base is 0x100; a tag such as DCB_CONF_CONFTYPE, 276
    * or 0x114, masks to 0x100 and is printed with asInteger. The bases themselves also have
    * entries in the name map.
    */
   public static final int DCB_CONF_INT_BASE = 256;

   /**
    * Tags in a block are numbered upward from base plus one, here 257. Numbers skipped inside a
    * block, such as 285 between DCB_CONF_ENTRYTONE and DCB_CONF_EXITTONE, have no constant and no
    * map entry, so asTagName(285) returns Unknown_DCB_0x11d.
    */
   public static final int DCB_CONF_ACSCONF = 257;
   public static final int DCB_CONF_ANNCHAN = 258;
   public static final int DCB_CONF_APPHELPTIME = 259;
   public static final int DCB_CONF_APPINHELP_Q = 260;
   public static final int DCB_CONF_APPLECTURE = 261;
   public static final int DCB_CONF_APPLECTURESAVED = 262;
   public static final int DCB_CONF_APPOPERLECTURE = 263;
   public static final int DCB_CONF_APPPOLLENAB = 264;
   public static final int DCB_CONF_APPPOLLINCLTOG = 265;
   public static final int DCB_CONF_APPPOLLMODE = 266;
   public static final int DCB_CONF_APPPREVLECTURE = 267;
   public static final int DCB_CONF_APPQAMODE = 268;
   public static final int DCB_CONF_APPSECUREALLOWED = 269;
   public static final int DCB_CONF_APPSECURED = 270;
   public static final int DCB_CONF_ATTENDSECCODE = 271;
   public static final int DCB_CONF_CONFDURATION = 272;
   public static final int DCB_CONF_CONFNUM = 273;
   public static final int DCB_CONF_CONFSEQNUM = 274;
   public static final int DCB_CONF_CONFTIMECNT = 275;
   public static final int DCB_CONF_CONFTYPE = 276;
   public static final int DCB_CONF_CURMSG = 277;
   public static final int DCB_CONF_DATAVALID = 278;
   public static final int DCB_CONF_DPCDRCONFSEQNUM = 279;
   public static final int DCB_CONF_DPCONFDURATION = 280;
   public static final int DCB_CONF_DPCONFSEQNUM = 281;
   public static final int DCB_CONF_DPCONFTIMECNT = 282;
   public static final int DCB_CONF_DPSECSTARTTIME = 283;
   public static final int DCB_CONF_ENTRYTONE = 284;
   public static final int DCB_CONF_EXITTONE = 286;
   public static final int DCB_CONF_GAIN = 287;
   public static final int DCB_CONF_HALFIN = 288;
   public static final int DCB_CONF_HENTRYTONE = 289;
   public static final int DCB_CONF_HEXITTONE = 290;
   public static final int DCB_CONF_HGAIN = 291;
   public static final int DCB_CONF_HLECTURE = 292;
   public static final int DCB_CONF_HLINKED = 293;
   public static final int DCB_CONF_HMAXUSERS = 294;
   public static final int DCB_CONF_HMUSIC = 295;
   public static final int DCB_CONF_HPLAYBACK = 296;
   public static final int DCB_CONF_HPLAYBACKDIG = 297;
   public static final int DCB_CONF_HPOLLMODE = 298;
   public static final int DCB_CONF_HQAMODE = 299;
   public static final int DCB_CONF_HRECORDDIG = 300;
   public static final int DCB_CONF_HRECORDING = 301;
   public static final int DCB_CONF_HSECURED = 302;
   public static final int DCB_CONF_HUNATTENDED = 303;
   public static final int DCB_CONF_LECTURE = 304;
   public static final int DCB_CONF_LOCK = 305;
   public static final int DCB_CONF_MODICODEDURATION = 306;
   public static final int DCB_CONF_MODIDURATION = 307;
   public static final int DCB_CONF_MODIMAXCHANS = 308;
   public static final int DCB_CONF_MODIMDATE = 309;
   public static final int DCB_CONF_MODIMODTIME = 310;
   public static final int DCB_CONF_MODISTARTTIME = 311;
   public static final int DCB_CONF_MUSICSOURCE = 312;
   public static final int DCB_CONF_NUMUSERS = 313;
   public static final int DCB_CONF_ODOLCN = 314;
   public static final int DCB_CONF_ODOPENDING = 315;
   public static final int DCB_CONF_PLAYBACK = 316;
   public static final int DCB_CONF_PLAYBACKDIG = 317;
   public static final int DCB_CONF_PLAYCHAN = 318;
   public static final int DCB_CONF_PLAYLINE = 319;
   public static final int DCB_CONF_POLLMODE = 320;
   public static final int DCB_CONF_QAMODE = 321;
   public static final int DCB_CONF_RECCHAN = 322;
   public static final int DCB_CONF_RECLINE = 323;
   public static final int DCB_CONF_RECORDDIG = 324;
   public static final int DCB_CONF_RECORDING = 325;
   public static final int DCB_CONF_SECATTENDED = 326;
   public static final int DCB_CONF_SECAUTOHANGUP = 327;
   public static final int DCB_CONF_SECCLIENTTZ = 328;
   public static final int DCB_CONF_SECCODEACTIVE = 329;
   public static final int DCB_CONF_SECCODEDURATION = 330;
   public static final int DCB_CONF_SECCODETYPE = 331;
   public static final int DCB_CONF_SECCODEVALID = 332;
   public static final int DCB_CONF_SECCONFENTRYTONE = 333;
   public static final int DCB_CONF_SECCONFEXITTONE = 334;
   public static final int DCB_CONF_SECCONFSECURITY = 335;
   public static final int DCB_CONF_SECDAY = 336;
   public static final int DCB_CONF_SECDAYOFWEEK = 337;
   public static final int DCB_CONF_SECDURATION = 338;
   /**
    * 378 is declared out of numeric order with its neighbours but still lies in the 0x100 block:
    * 378 is 0x17a and masks to 0x100, so its value prints as an integer. Position in this list has
    * no effect; only the numeric value decides lookups and formatting. The values 339 to 341
    * between the neighbouring declarations have no constant.
    */
   public static final int DCB_CONF_SECENDTIME = 378;
   public static final int DCB_CONF_SECLSCONFINTERVAL = 342;
   public static final int DCB_CONF_SECMAXCHANS = 343;
   public static final int DCB_CONF_SECMODHANGUP = 344;
   public static final int DCB_CONF_SECMONTH = 345;
   public static final int DCB_CONF_SECMUSICSOURCE = 346;
   public static final int DCB_CONF_SECNRPSETTING = 347;
   public static final int DCB_CONF_SECONDEMANDLINES = 348;
   public static final int DCB_CONF_SECPINMODE = 349;
   public static final int DCB_CONF_SECSTARTTIME = 352;
   public static final int DCB_CONF_SECWARNINGTONES = 354;
   public static final int DCB_CONF_SECWEEKEND = 355;
   public static final int DCB_CONF_SECWEEKLYINDEX = 356;
   public static final int DCB_CONF_SECYEAR = 357;
   public static final int DCB_CONF_STARTTIME = 358;
   public static final int DCB_CONF_URP_INITIATOR = 359;
   public static final int DCB_CONF_URP_MODE = 360;
   public static final int DCB_CONF_USER_TYPE = 361; /* Bitmask of DCBCONF_*_R */
   public static final int DCB_CONF_DIG_RECORD_STATE = 362;
   public static final int DCB_CONF_DIG_PLAYBACK_STATE = 363;
   public static final int DCB_CONF_OFFBRIDGE_RECORD = 364;
   public static final int DCB_CONF_PROMPTSET = 365;
   public static final int DCB_CONF_MUTEALL_STATE = 366;
   public static final int DCB_CONF_DTMF_COMMAND_SET = 367;
   public static final int DCB_CONF_BLOCK_DIALOUTS = 368;
   public static final int DCB_CONF_NO_HELP = 369;
   public static final int DCB_CONF_PARENT_ID = 370;
   public static final int DCB_CONF_SUBCONF_IX = 371;
   public static final int DCB_CONF_STARTTINHELPQ = 372;
   public static final int DCB_CONF_RECORD_MODE = 373;
   public static final int DCB_CONF_D_OUTABLE = 374; /* Boolean */
   public static final int DCB_CONF_SECEXTENDPORTSMODE = 375;
   public static final int DCB_CONF_RESGROUP = 376;
   public static final int DCB_CONF_MUTEALLON_MOD_ID = 377;
   public static final int DCB_CONF_SECCONFVIEW = 379;
   public static final int DCB_CONF_DTMF_REGENERATION = 380; /* Boolean */
   public static final int DCB_CONF_DTMF_PASSTHROUGH = 381; /* Boolean */
   public static final int DCB_CONF_SECDISALLOWRECCONTROL = 382; /* Boolean */
   public static final int DCB_CONF_SECURITY_LEVEL = 383; /* unsigned 32 int */
   public static final int DCB_CONF_SECAUTORECORD = 384; /* Boolean */
   public static final int DCB_CONF_WELCOME_PROMPT = 385; /* Boolean */
   /**
    * 386 is the highest conference integer tag declared; every number from 256 up to 511 masks to
    * 0x100 and is printed as an integer.
    */
   public static final int DCB_CONF_PERSONAL_PROMPT = 386; /* Boolean */

   /**
    * Start of the conference string block, 0x200. A tag like DCB_CONF_NAME, 523 or 0x20b, masks to
    * 0x200, and toString prints it with asString inside double quotes. Every constant down to
    * DCB_CONF_SECCOMODSECCODE, 547 or 0x223, stays below 0x300 and keeps that treatment; 548 to
    * 767 have no constants.
    */
   public static final int DCB_CONF_STR_BASE = 512;

   public static final int DCB_CONF_APPDIGCNTS = 513;
   public static final int DCB_CONF_APPPODIGCNTS = 514;
   public static final int DCB_CONF_AUX1 = 515;
   public static final int DCB_CONF_AUX2 = 516;
   public static final int DCB_CONF_COMMENT1 = 517;
   public static final int DCB_CONF_COMMENT2 = 518;
   public static final int DCB_CONF_COMMENT3 = 519;
   public static final int DCB_CONF_HNOTES = 520;
   public static final int DCB_CONF_ID = 521;
   public static final int DCB_CONF_LINKLINES = 522;
   public static final int DCB_CONF_NAME = 523;
   public static final int DCB_CONF_PLAYFILENAME = 524;
   public static final int DCB_CONF_RECFILENAME = 525;
   public static final int DCB_CONF_SECCONFERENCEID = 526;
   public static final int DCB_CONF_SECCONFIRMATIONNUM = 527;
   public static final int DCB_CONF_SECCONFNAME = 528;
   public static final int DCB_CONF_SECCONFSECCODE = 529;
   public static final int DCB_CONF_SECCONFSECMNEM = 530;
   public static final int DCB_CONF_SECDLISTNAME = 531;
   public static final int DCB_CONF_SECMODSECCODE = 532;
   public static final int DCB_CONF_SECMODSECMNEM = 533;
   public static final int DCB_CONF_SECPINLISTNAME = 534;
   public static final int DCB_CONF_SECSIGNINNAME = 535;
   public static final int DCB_CONF_SECUSERNAME = 536;
   public static final int DCB_CONF_SECUSERTELNUM = 537;
   public static final int DCB_CONF_TAGFILENAME = 538;
   public static final int DCB_CONF_URPNAME = 539;
   public static final int DCB_CONF_PLAYBACKSTD = 540;
   public static final int DCB_CONF_RECORDSTD = 541;
   public static final int DCB_CONF_GLOBAL_ID = 542;
   public static final int DCB_CONF_BILLING_CODE = 543;
   public static final int DCB_CONF_CROSS_REF = 544;
   public static final int DCB_CONF_ACCOUNT_NUMBER = 545;
   public static final int DCB_CONF_SECTRUEMODSCODE = 546;
   public static final int DCB_CONF_SECCOMODSECCODE = 547;

   /**
    * Channel integer block at 0x300, 768. DCB_CHAN_STATE, 859 or 0x35b, masks to 0x300 and prints
    * as an integer; the highest channel integer tag declared, DCB_CHAN_SCF_VALIDATED at 888 or
    * 0x378, is still well inside the block.
    */
   public static final int DCB_CHAN_INT_BASE = 768;

   public static final int DCB_CHAN_ACCESSTIME = 769;
   public static final int DCB_CHAN_ANNMSGLISTEN = 770;
   public static final int DCB_CHAN_ANNMSGID = 771;
   public static final int DCB_CHAN_AUTOCONFSEL = 772;
   public static final int DCB_CHAN_AUTODISCDUR = 773;
   public static final int DCB_CHAN_AUTOGAIN = 774;
   public static final int DCB_CHAN_CALLCNT = 775;
   public static final int DCB_CHAN_CALLID = 776;
   public static final int DCB_CHAN_CHANNUM = 777;
   public static final int DCB_CHAN_CHANTYPE = 778;
   public static final int DCB_CHAN_CONFID = 779;
   public static final int DCB_CHAN_CONFTIME = 780;
   public static final int DCB_CHAN_CONFTIMECNT = 781;
   public static final int DCB_CHAN_CURMSG = 782;
   public static final int DCB_CHAN_DDIENABLED = 783;
   public static final int DCB_CHAN_DESTCONFID = 784;
   public static final int DCB_CHAN_DIALINSUPV = 785;
   public static final int DCB_CHAN_DIALOUT = 786;
   public static final int DCB_CHAN_DIALOUTSUPV = 787;
   public static final int DCB_CHAN_DIALPENDING = 788;
   public static final int DCB_CHAN_DISCCONFID = 789;
   public static final int DCB_CHAN_DISCCUZBZ = 790; /* On/Off */
   public static final int DCB_CHAN_DISCFROMCP = 791;
   public static final int DCB_CHAN_DISCREASON = 792;
   public static final int DCB_CHAN_DISCTIME = 793;
   public static final int DCB_CHAN_DLIST = 794;
   public static final int DCB_CHAN_DLISTITEM = 795;
   public static final int DCB_CHAN_DPACCESSTIME = 796;
   public static final int DCB_CHAN_DPCALLCNT = 797;
   public static final int DCB_CHAN_DPCALLID = 798;
   public static final int DCB_CHAN_DPCDRCALLID = 799;
   public static final int DCB_CHAN_DPCOLLECT = 800;
   public static final int DCB_CHAN_DPCONFTIME = 801;
   public static final int DCB_CHAN_DPCONFTIMECNT = 802;
   public static final int DCB_CHAN_DPCOUNT = 803;
   public static final int DCB_CHAN_DPLINEUSAGE = 804;
   public static final int DCB_CHAN_DPNUMTOCOLLECT = 805;
   public static final int DCB_CHAN_DPONLINETIMECNT = 806;
   public static final int DCB_CHAN_DPSEIZETIME = 807;
   public static final int DCB_CHAN_DSPFAILED = 808;
   public static final int DCB_CHAN_DTMFSTATE = 809;
   public static final int DCB_CHAN_ENDCALL = 810;
   public static final int DCB_CHAN_GETNEXTPENDING = 811;
   public static final int DCB_CHAN_HASDCHAN = 812;
   public static final int DCB_CHAN_HELPTIME = 813;
   public static final int DCB_CHAN_IGNORESEIZE = 814;
   public static final int DCB_CHAN_INBANDABLE = 815;
   public static final int DCB_CHAN_INHELP_Q = 816;
   public static final int DCB_CHAN_INQA_Q = 817;
   public static final int DCB_CHAN_ISONDEMAND = 818;
   /**
    * 819 is skipped here, as are several other numbers further down, such as 824 to 826 and 831. A
    * status carrying any of them still prints, but under an Unknown_DCB_0x name.
    */
   public static final int DCB_CHAN_LINEUSAGE = 820;
   public static final int DCB_CHAN_LINKNUM = 821;
   public static final int DCB_CHAN_LISTENLCN = 822;
   public static final int DCB_CHAN_MODERATOR = 823;
   public static final int DCB_CHAN_NAMEVALID = 827;
   public static final int DCB_CHAN_NEEDSDCCHAT = 828;
   public static final int DCB_CHAN_ODO = 829;
   public static final int DCB_CHAN_ONLINETIMECNT = 830;
   public static final int DCB_CHAN_PREVCONFID = 832;
   public static final int DCB_CHAN_PREVSTATE = 836;
   public static final int DCB_CHAN_QUARTERINCONFID = 839;
   public static final int DCB_CHAN_RECONNECT = 840;
   public static final int DCB_CHAN_REMOPER = 841;
   public static final int DCB_CHAN_RLSCC = 842;
   public static final int DCB_CHAN_RLSCHANNEL = 843;
   public static final int DCB_CHAN_RLSSIC1 = 844;
   public static final int DCB_CHAN_RLSSIC2 = 845;
   public static final int DCB_CHAN_RLSTYPE = 846;
   public static final int DCB_CHAN_ROUTECALL = 847;
   public static final int DCB_CHAN_RXCC = 848;
   public static final int DCB_CHAN_RXCHANNEL = 849;
   public static final int DCB_CHAN_RXSIC1 = 850;
   public static final int DCB_CHAN_RXSIC2 = 851;
   public static final int DCB_CHAN_RXTYPE = 852;
   public static final int DCB_CHAN_SECCODEFAILREASON = 853;
   public static final int DCB_CHAN_SECURITYACTV = 854;
   public static final int DCB_CHAN_SEIZEDIN = 855;
   public static final int DCB_CHAN_SEIZEDOUT = 856;
   public static final int DCB_CHAN_SEIZETIME = 857;
   public static final int DCB_CHAN_STARTCALL = 858;
   public static final int DCB_CHAN_STATE = 859;
   public static final int DCB_CHAN_STM = 860;
   public static final int DCB_CHAN_SUBSTATE = 861;
   public static final int DCB_CHAN_T1ALARMS = 862;
   public static final int DCB_CHAN_TALKLCN = 863;
   public static final int DCB_CHAN_TRANSFER = 864;
   public static final int DCB_CHAN_TXCC = 865;
   public static final int DCB_CHAN_TXCHANNEL = 866;
   public static final int DCB_CHAN_TXSIC1 = 867;
   public static final int DCB_CHAN_TXSIC2 = 868;
   public static final int DCB_CHAN_TXTYPE = 869;
   public static final int DCB_CHAN_VIRTUALLL = 870; /* Bool */
   public static final int DCB_CHAN_HOLD = 871; /* 0: not held, 1: held */
   public static final int DCB_CHAN_RECORDLINE = 872; /* 0: Line Off, 1: Line On */
   public static final int DCB_CHAN_PROMPTSET = 873;
   public static final int DCB_CHAN_REALMUTE = 874; /* 0: Unmuted, 1: Muted */
   public static final int DCB_CHAN_SELFMUTE = 875; /* 0: Unmuted, 1: Muted */
   public static final int DCB_CHAN_OPERMUTE = 876; /* 0: Required, 1: Muted */
   public static final int DCB_CHAN_OPENFORQA = 877;
   public static final int DCB_CHAN_STARTTINQ = 878;
   public static final int DCB_CHAN_INLINEDETAIL_COUNT = 879;
   public static final int DCB_CHAN_CLEAR_INLINEDETAIL = 880;
   public static final int DCB_CHAN_SET_INLINEDETAIL = 881;
   public static final int DCB_CHAN_COMMAND_SEQUENCE = 882;
   public static final int DCB_CHAN_DTMF_REGENERATION = 883;
   public static final int DCB_CHAN_DTMF_SNR_CALCULATION = 884;
   public static final int DCB_CHAN_DURATION_SNR_CALCULATION = 885;
   public static final int DCB_CHAN_PLBK_STATE = 886;
   public static final int DCB_CHAN_COMOD = 887;
   public static final int DCB_CHAN_SCF_VALIDATED = 888;

   /**
    * Channel string block at 0x400. DCB_CHAN_TELNUM, 1049 or 0x419, masks to 0x400 and prints
    * quoted. All channel string tags up to DCB_CHAN_UNIQUE_PARTICIPANT_ID at 1065, 0x429, share
    * that format.
    */
   public static final int DCB_CHAN_STR_BASE = 1024;

   public static final int DCB_CHAN_CALLTYPE = 1025;
   public static final int DCB_CHAN_CONAME = 1026;
   public static final int DCB_CHAN_DLISTNAME = 1027;
   public static final int DCB_CHAN_DNISDIGITS = 1028;
   public static final int DCB_CHAN_DPDIGITBUFFER = 1029;
   public static final int DCB_CHAN_FROMNUM = 1030;
   public static final int DCB_CHAN_HELPDIGITS = 1031;
   public static final int DCB_CHAN_INPDIGITS = 1032;
   public static final int DCB_CHAN_NAME = 1033;
   public static final int DCB_CHAN_OUTNUM = 1034;
   public static final int DCB_CHAN_QADIGITS = 1035;
   public static final int DCB_CHAN_PINDIGITS = 1036;
   public static final int DCB_CHAN_POLLDIGITS = 1037;
   public static final int DCB_CHAN_RLSCLI = 1038;
   public static final int DCB_CHAN_RLSDA = 1039;
   public static final int DCB_CHAN_RLSNAE = 1040;
   public static final int DCB_CHAN_RLSSIS = 1041;
   public static final int DCB_CHAN_RLSTXT = 1042;
   public static final int DCB_CHAN_RXCLI = 1043;
   public static final int DCB_CHAN_RXDA = 1044;
   public static final int DCB_CHAN_RXNAE = 1045;
   public static final int DCB_CHAN_RXSIS = 1046;
   public static final int DCB_CHAN_RXTXT = 1047;
   public static final int DCB_CHAN_STMNAME = 1048;
   public static final int DCB_CHAN_TELNUM = 1049;
   public static final int DCB_CHAN_TELNUMTMP = 1050;
   public static final int DCB_CHAN_TXCLI = 1051;
   public static final int DCB_CHAN_TXDA = 1052;
   public static final int DCB_CHAN_TXNAE = 1053;
   public static final int DCB_CHAN_TXSIS = 1054;
   public static final int DCB_CHAN_TXTXT = 1055;
   public static final int DCB_CHAN_AUX1 = 1056;
   public static final int DCB_CHAN_AUX2 = 1057;
   public static final int DCB_CHAN_AUX3 = 1058;
   public static final int DCB_CHAN_PASSCODE = 1059;
   public static final int DCB_CHAN_AUXCODE = 1060;
   public static final int DCB_CHAN_WEBID = 1061;
   public static final int DCB_CHAN_FROMURI = 1062;
   public static final int DCB_CHAN_TOURI = 1063;
   public static final int DCB_CHAN_PLBK_FILENAME = 1064;
   public static final int DCB_CHAN_UNIQUE_PARTICIPANT_ID = 1065;

   /**
    * Event string block at 0x500, 1280. Only two DCB_EVENT_ tags follow directly, but the
    * DCB_CBRAND_ and DCB_RESGRP_ constants below share the same block.
    */
   public static final int DCB_EVENT_STR_BASE = 1280;

   public static final int DCB_EVENT_DTMF_DIGIT = 1281;
   /**
    * 1281 and 1282 are the only DCB_EVENT_ string tags; both print quoted.
    */
   public static final int DCB_EVENT_PAC_DIGITS = 1282;

   /**
    * 1296 is 0x510, which masks to 0x500. Despite the different prefix, this tag and the five
    * after it up to 1301 print as quoted strings in toString.
    */
   public static final int DCB_CBRAND_DNIS = 1296;
   public static final int DCB_CBRAND_LINENAME = 1297;
   public static final int DCB_CBRAND_COMPNAME = 1298;
   public static final int DCB_RESGRP_DESC_SHORT = 1299;
   public static final int DCB_RESGRP_DESC_LONG = 1300;
   public static final int DCB_CBRAND_CONFCODE = 1301;

   /**
    * Event integer block at 0x600, 1536. DCB_EVENT_TIMESTAMP, 1538 or 0x602, masks to 0x600 and
    * prints through asInteger.
    */
   public static final int DCB_EVENT_INT_BASE = 1536;

   public static final int DCB_EVENT_CHANNUM = 1537; /* channel task number */
   public static final int DCB_EVENT_TIMESTAMP = 1538; /* system time in seconds of event */
   public static final int DCB_EVENT_PAC_STATUS = 1539; /* Get contents of PAC */
   public static final int DCB_EVENT_TIMESTAMP_USEC = 1540;
   
   public static final int DCB_EVENT_DTMF_CONF_TERM = 1541; /* Indicates the terminating digit of a digit collection request. */   
   
   /**
    * 1542 and 1543 continue the event integer block and print as integers.
    */
   public static final int DCB_EVENT_SNR_VALUE = 1542;
   public static final int DCB_EVENT_SNR_INACTIVE = 1543;

   /**
    * 1552 is 0x610 and masks to 0x600. This and the following DCB_CBRAND_ and DCB_RESGRP_
    * constants up to 1561, 0x619, therefore print as integers, unlike the same prefixes in the
    * 0x500 block above.
    */
   public static final int DCB_CBRAND_ENTRY_NUM = 1552;
   public static final int DCB_CBRAND_RESGROUP = 1553;
   public static final int DCB_CBRAND_PROMPSET = 1554;
   public static final int DCB_CBRAND_ANNMSG = 1555;
   public static final int DCB_CBRAND_USECONFPS = 1556;
   public static final int DCB_CBRAND_FUNCTION = 1557;
   public static final int DCB_CBRAND_ONFAILACT = 1558;
   public static final int DCB_CBRAND_ROOMSTART = 1559;
   public static final int DCB_CBRAND_ROOMEND = 1560;
   public static final int DCB_RESGRP_RESGRP = 1561;

   /**
    * 0x700, 1792, matches no case in the toString switch. Tags in this block, like
    * DCB_CHAN_PLAY_PROMPT at 0x701, print their name followed by a bare equals sign and no value.
    * Tag numbers below 256 fall to the same default, since they mask to zero.
    */
   public static final int DCB_CHAN_CMDS_BASE = 1792;
   public static final int DCB_CHAN_PLAY_PROMPT = 1793;   
   
   /**
    * Message type code, 0x114 or 276, returned by getModApiType. It is a short, unlike the int tag
    * constants.
    */
   public static final short MESSAGE = 0x114;
   
   /**
    * One stream factory shared by every instance and created during class initialization.
    * readModApi and writeModApi each ask it for a fresh reader or writer per call rather than
    * keeping one.
    */
   private static final ASN1Factory ASN_1_FACTORY = ASN1Factory.newInstance();
   /**
    * Used only by writeModApi, to create the StartDocument and EndDocument events that frame the
    * written body.
    */
   private static final ASN1EventFactory ASN_1_EVENT_FACTORY = ASN1EventFactory.newInstance();
   
   /**
    * Maps tag number to constant name, filled once by newTagNamesMap when the class initializes.
    * The field is private and the map unmodifiable, and asTagName is the only method in the class
    * that reads it.
    */
   private static Map< Integer, String > tagNames = newTagNamesMap();
   
   /**
    * The message body in wire order, without document markers. It starts as an empty resizable
    * list. The List constructor may replace it with the caller's own list, while the varargs
    * constructor and both setters install a fresh copy.
    */
   private List< ASN1Event > content = new ArrayList< ASN1Event >();
   
   /**
    * Builds the lookup used by asTagName. Keys are the int values, so the order of the put calls
    * does not matter, and a constant with no put here is reported as unknown even though it is
    * declared above. When adding a tag, add both the constant and its entry.
    */
   private static Map< Integer, String > newTagNamesMap() {
      Map< Integer, String > result = new HashMap< Integer,String >();
      
      // Base values are mapped too, so a tag exactly equal to a base, such as 256, prints under
      // its base name instead of as unknown.
      result.put( DCB_CONF_INT_BASE, "DCB_CONF_INT_BASE" );

      // Conference integer tag names. Each string equals its constant's identifier, and that
      // string is what toString shows in place of the number.
      result.put( DCB_CONF_ACSCONF, "DCB_CONF_ACSCONF" );
      result.put( DCB_CONF_ANNCHAN, "DCB_CONF_ANNCHAN" );
      result.put( DCB_CONF_APPHELPTIME, "DCB_CONF_APPHELPTIME" );
      result.put( DCB_CONF_APPINHELP_Q, "DCB_CONF_APPINHELP_Q" );
      result.put( DCB_CONF_APPLECTURE, "DCB_CONF_APPLECTURE" );
      result.put( DCB_CONF_APPLECTURESAVED, "DCB_CONF_APPLECTURESAVED" );
      result.put( DCB_CONF_APPOPERLECTURE, "DCB_CONF_APPOPERLECTURE" );
      result.put( DCB_CONF_APPPOLLENAB, "DCB_CONF_APPPOLLENAB" );
      result.put( DCB_CONF_APPPOLLINCLTOG, "DCB_CONF_APPPOLLINCLTOG" );
      result.put( DCB_CONF_APPPOLLMODE, "DCB_CONF_APPPOLLMODE" );
      result.put( DCB_CONF_APPPREVLECTURE, "DCB_CONF_APPPREVLECTURE" );
      result.put( DCB_CONF_APPQAMODE, "DCB_CONF_APPQAMODE" );
      result.put( DCB_CONF_APPSECUREALLOWED, "DCB_CONF_APPSECUREALLOWED" );
      result.put( DCB_CONF_APPSECURED, "DCB_CONF_APPSECURED" );
      result.put( DCB_CONF_ATTENDSECCODE, "DCB_CONF_ATTENDSECCODE" );
      result.put( DCB_CONF_CONFDURATION, "DCB_CONF_CONFDURATION" );
      result.put( DCB_CONF_CONFNUM, "DCB_CONF_CONFNUM" );
      result.put( DCB_CONF_CONFSEQNUM, "DCB_CONF_CONFSEQNUM" );
      result.put( DCB_CONF_CONFTIMECNT, "DCB_CONF_CONFTIMECNT" );
      result.put( DCB_CONF_CONFTYPE, "DCB_CONF_CONFTYPE" );
      result.put( DCB_CONF_CURMSG, "DCB_CONF_CURMSG" );
      result.put( DCB_CONF_DATAVALID, "DCB_CONF_DATAVALID" );
      result.put( DCB_CONF_DPCDRCONFSEQNUM, "DCB_CONF_DPCDRCONFSEQNUM" );
      result.put( DCB_CONF_DPCONFDURATION, "DCB_CONF_DPCONFDURATION" );
      result.put( DCB_CONF_DPCONFSEQNUM, "DCB_CONF_DPCONFSEQNUM" );
      result.put( DCB_CONF_DPCONFTIMECNT, "DCB_CONF_DPCONFTIMECNT" );
      result.put( DCB_CONF_DPSECSTARTTIME, "DCB_CONF_DPSECSTARTTIME" );
      result.put( DCB_CONF_ENTRYTONE, "DCB_CONF_ENTRYTONE" );
      result.put( DCB_CONF_EXITTONE, "DCB_CONF_EXITTONE" );
      result.put( DCB_CONF_GAIN, "DCB_CONF_GAIN" );
      result.put( DCB_CONF_HALFIN, "DCB_CONF_HALFIN" );
      result.put( DCB_CONF_HENTRYTONE, "DCB_CONF_HENTRYTONE" );
      result.put( DCB_CONF_HEXITTONE, "DCB_CONF_HEXITTONE" );
      result.put( DCB_CONF_HGAIN, "DCB_CONF_HGAIN" );
      result.put( DCB_CONF_HLECTURE, "DCB_CONF_HLECTURE" );
      result.put( DCB_CONF_HLINKED, "DCB_CONF_HLINKED" );
      result.put( DCB_CONF_HMAXUSERS, "DCB_CONF_HMAXUSERS" );
      result.put( DCB_CONF_HMUSIC, "DCB_CONF_HMUSIC" );
      result.put( DCB_CONF_HPLAYBACK, "DCB_CONF_HPLAYBACK" );
      result.put( DCB_CONF_HPLAYBACKDIG, "DCB_CONF_HPLAYBACKDIG" );
      result.put( DCB_CONF_HPOLLMODE, "DCB_CONF_HPOLLMODE" );
      result.put( DCB_CONF_HQAMODE, "DCB_CONF_HQAMODE" );
      result.put( DCB_CONF_HRECORDDIG, "DCB_CONF_HRECORDDIG" );
      result.put( DCB_CONF_HRECORDING, "DCB_CONF_HRECORDING" );
      result.put( DCB_CONF_HSECURED, "DCB_CONF_HSECURED" );
      result.put( DCB_CONF_HUNATTENDED, "DCB_CONF_HUNATTENDED" );
      result.put( DCB_CONF_LECTURE, "DCB_CONF_LECTURE" );
      result.put( DCB_CONF_LOCK, "DCB_CONF_LOCK" );
      result.put( DCB_CONF_MODICODEDURATION, "DCB_CONF_MODICODEDURATION" );
      result.put( DCB_CONF_MODIDURATION, "DCB_CONF_MODIDURATION" );
      result.put( DCB_CONF_MODIMAXCHANS, "DCB_CONF_MODIMAXCHANS" );
      result.put( DCB_CONF_MODIMDATE, "DCB_CONF_MODIMDATE" );
      result.put( DCB_CONF_MODIMODTIME, "DCB_CONF_MODIMODTIME" );
      result.put( DCB_CONF_MODISTARTTIME, "DCB_CONF_MODISTARTTIME" );
      result.put( DCB_CONF_MUSICSOURCE, "DCB_CONF_MUSICSOURCE" );
      result.put( DCB_CONF_NUMUSERS, "DCB_CONF_NUMUSERS" );
      result.put( DCB_CONF_ODOLCN, "DCB_CONF_ODOLCN" );
      result.put( DCB_CONF_ODOPENDING, "DCB_CONF_ODOPENDING" );
      result.put( DCB_CONF_PLAYBACK, "DCB_CONF_PLAYBACK" );
      result.put( DCB_CONF_PLAYBACKDIG, "DCB_CONF_PLAYBACKDIG" );
      result.put( DCB_CONF_PLAYCHAN, "DCB_CONF_PLAYCHAN" );
      result.put( DCB_CONF_PLAYLINE, "DCB_CONF_PLAYLINE" );
      result.put( DCB_CONF_POLLMODE, "DCB_CONF_POLLMODE" );
      result.put( DCB_CONF_QAMODE, "DCB_CONF_QAMODE" );
      result.put( DCB_CONF_RECCHAN, "DCB_CONF_RECCHAN" );
      result.put( DCB_CONF_RECLINE, "DCB_CONF_RECLINE" );
      result.put( DCB_CONF_RECORDDIG, "DCB_CONF_RECORDDIG" );
      result.put( DCB_CONF_RECORDING, "DCB_CONF_RECORDING" );
      result.put( DCB_CONF_SECATTENDED, "DCB_CONF_SECATTENDED" );
      result.put( DCB_CONF_SECAUTOHANGUP, "DCB_CONF_SECAUTOHANGUP" );
      result.put( DCB_CONF_SECCLIENTTZ, "DCB_CONF_SECCLIENTTZ" );
      result.put( DCB_CONF_SECCODEACTIVE, "DCB_CONF_SECCODEACTIVE" );
      result.put( DCB_CONF_SECCODEDURATION, "DCB_CONF_SECCODEDURATION" );
      result.put( DCB_CONF_SECCODETYPE, "DCB_CONF_SECCODETYPE" );
      result.put( DCB_CONF_SECCODEVALID, "DCB_CONF_SECCODEVALID" );
      result.put( DCB_CONF_SECCONFENTRYTONE, "DCB_CONF_SECCONFENTRYTONE" );
      result.put( DCB_CONF_SECCONFEXITTONE, "DCB_CONF_SECCONFEXITTONE" );
      result.put( DCB_CONF_SECCONFSECURITY, "DCB_CONF_SECCONFSECURITY" );
      result.put( DCB_CONF_SECDAY, "DCB_CONF_SECDAY" );
      result.put( DCB_CONF_SECDAYOFWEEK, "DCB_CONF_SECDAYOFWEEK" );
      result.put( DCB_CONF_SECDURATION, "DCB_CONF_SECDURATION" );
      // DCB_CONF_SECENDTIME is put here among tags numbered in the 330s and 340s, but the key is
      // its value 378, so lookups for 378 find this name regardless of where the call sits.
      result.put( DCB_CONF_SECENDTIME, "DCB_CONF_SECENDTIME" );
      result.put( DCB_CONF_SECLSCONFINTERVAL, "DCB_CONF_SECLSCONFINTERVAL" );
      result.put( DCB_CONF_SECMAXCHANS, "DCB_CONF_SECMAXCHANS" );
      result.put( DCB_CONF_SECMODHANGUP, "DCB_CONF_SECMODHANGUP" );
      result.put( DCB_CONF_SECMONTH, "DCB_CONF_SECMONTH" );
      result.put( DCB_CONF_SECMUSICSOURCE, "DCB_CONF_SECMUSICSOURCE" );
      result.put( DCB_CONF_SECNRPSETTING, "DCB_CONF_SECNRPSETTING" );
      result.put( DCB_CONF_SECONDEMANDLINES, "DCB_CONF_SECONDEMANDLINES" );
      result.put( DCB_CONF_SECPINMODE, "DCB_CONF_SECPINMODE" );
      result.put( DCB_CONF_SECSTARTTIME, "DCB_CONF_SECSTARTTIME" );
      result.put( DCB_CONF_SECWARNINGTONES, "DCB_CONF_SECWARNINGTONES" );
      result.put( DCB_CONF_SECWEEKEND, "DCB_CONF_SECWEEKEND" );
      result.put( DCB_CONF_SECWEEKLYINDEX, "DCB_CONF_SECWEEKLYINDEX" );
      result.put( DCB_CONF_SECYEAR, "DCB_CONF_SECYEAR" );
      result.put( DCB_CONF_STARTTIME, "DCB_CONF_STARTTIME" );
      result.put( DCB_CONF_URP_INITIATOR, "DCB_CONF_URP_INITIATOR" );
      result.put( DCB_CONF_URP_MODE, "DCB_CONF_URP_MODE" );
      result.put( DCB_CONF_USER_TYPE, "DCB_CONF_USER_TYPE" );
      result.put( DCB_CONF_DIG_RECORD_STATE, "DCB_CONF_DIG_RECORD_STATE" );
      result.put( DCB_CONF_DIG_PLAYBACK_STATE, "DCB_CONF_DIG_PLAYBACK_STATE" );
      result.put( DCB_CONF_OFFBRIDGE_RECORD, "DCB_CONF_OFFBRIDGE_RECORD" );
      result.put( DCB_CONF_PROMPTSET, "DCB_CONF_PROMPTSET" );
      result.put( DCB_CONF_MUTEALL_STATE, "DCB_CONF_MUTEALL_STATE" );
      result.put( DCB_CONF_DTMF_COMMAND_SET, "DCB_CONF_DTMF_COMMAND_SET" );
      result.put( DCB_CONF_BLOCK_DIALOUTS, "DCB_CONF_BLOCK_DIALOUTS" );
      result.put( DCB_CONF_NO_HELP, "DCB_CONF_NO_HELP" );
      result.put( DCB_CONF_PARENT_ID, "DCB_CONF_PARENT_ID" );
      result.put( DCB_CONF_SUBCONF_IX, "DCB_CONF_SUBCONF_IX" );
      result.put( DCB_CONF_STARTTINHELPQ, "DCB_CONF_STARTTINHELPQ" );
      result.put( DCB_CONF_RECORD_MODE, "DCB_CONF_RECORD_MODE" );
      result.put( DCB_CONF_D_OUTABLE, "DCB_CONF_D_OUTABLE" );
      result.put( DCB_CONF_SECEXTENDPORTSMODE, "DCB_CONF_SECEXTENDPORTSMODE" );
      result.put( DCB_CONF_RESGROUP, "DCB_CONF_RESGROUP" );
      result.put( DCB_CONF_MUTEALLON_MOD_ID, "DCB_CONF_MUTEALLON_MOD_ID" );
      result.put( DCB_CONF_SECENDTIME, "DCB_CONF_SECENDTIME" );
      result.put( DCB_CONF_SECCONFVIEW, "DCB_CONF_SECCONFVIEW" );
      result.put( DCB_CONF_DTMF_REGENERATION, "DCB_CONF_DTMF_REGENERATION" );
      result.put( DCB_CONF_DTMF_PASSTHROUGH, "DCB_CONF_DTMF_PASSTHROUGH" );
      result.put( DCB_CONF_SECDISALLOWRECCONTROL, "DCB_CONF_SECDISALLOWRECCONTROL" ); 
      result.put( DCB_CONF_SECURITY_LEVEL, "DCB_CONF_SECURITY_LEVEL" );
      result.put( DCB_CONF_SECAUTORECORD, "DCB_CONF_SECAUTORECORD");
      result.put( DCB_CONF_WELCOME_PROMPT, "DCB_CONF_WELCOME_PROMPT");       /* Boolean */
      result.put( DCB_CONF_PERSONAL_PROMPT, "DCB_CONF_PERSONAL_PROMPT");       /* Boolean */

      result.put( DCB_CONF_STR_BASE, "DCB_CONF_STR_BASE" );

      // Conference string names, 513 to 547. asTagName returns these, while toString's quoting
      // comes from the masked number, not from this map.
      result.put( DCB_CONF_APPDIGCNTS, "DCB_CONF_APPDIGCNTS" );
      result.put( DCB_CONF_APPPODIGCNTS, "DCB_CONF_APPPODIGCNTS" );
      result.put( DCB_CONF_AUX1, "DCB_CONF_AUX1" );
      result.put( DCB_CONF_AUX2, "DCB_CONF_AUX2" );
      result.put( DCB_CONF_COMMENT1, "DCB_CONF_COMMENT1" );
      result.put( DCB_CONF_COMMENT2, "DCB_CONF_COMMENT2" );
      result.put( DCB_CONF_COMMENT3, "DCB_CONF_COMMENT3" );
      result.put( DCB_CONF_HNOTES, "DCB_CONF_HNOTES" );
      result.put( DCB_CONF_ID, "DCB_CONF_ID" );
      result.put( DCB_CONF_LINKLINES, "DCB_CONF_LINKLINES" );
      result.put( DCB_CONF_NAME, "DCB_CONF_NAME" );
      result.put( DCB_CONF_PLAYFILENAME, "DCB_CONF_PLAYFILENAME" );
      result.put( DCB_CONF_RECFILENAME, "DCB_CONF_RECFILENAME" );
      result.put( DCB_CONF_SECCONFERENCEID, "DCB_CONF_SECCONFERENCEID" );
      result.put( DCB_CONF_SECCONFIRMATIONNUM, "DCB_CONF_SECCONFIRMATIONNUM" );
      result.put( DCB_CONF_SECCONFNAME, "DCB_CONF_SECCONFNAME" );
      result.put( DCB_CONF_SECCONFSECCODE, "DCB_CONF_SECCONFSECCODE" );
      result.put( DCB_CONF_SECCONFSECMNEM, "DCB_CONF_SECCONFSECMNEM" );
      result.put( DCB_CONF_SECDLISTNAME, "DCB_CONF_SECDLISTNAME" );
      result.put( DCB_CONF_SECMODSECCODE, "DCB_CONF_SECMODSECCODE" );
      result.put( DCB_CONF_SECMODSECMNEM, "DCB_CONF_SECMODSECMNEM" );
      result.put( DCB_CONF_SECPINLISTNAME, "DCB_CONF_SECPINLISTNAME" );
      result.put( DCB_CONF_SECSIGNINNAME, "DCB_CONF_SECSIGNINNAME" );
      result.put( DCB_CONF_SECUSERNAME, "DCB_CONF_SECUSERNAME" );
      result.put( DCB_CONF_SECUSERTELNUM, "DCB_CONF_SECUSERTELNUM" );
      result.put( DCB_CONF_TAGFILENAME, "DCB_CONF_TAGFILENAME" );
      result.put( DCB_CONF_URPNAME, "DCB_CONF_URPNAME" );
      result.put( DCB_CONF_PLAYBACKSTD, "DCB_CONF_PLAYBACKSTD" );
      result.put( DCB_CONF_RECORDSTD, "DCB_CONF_RECORDSTD" );
    
      result.put( DCB_CONF_GLOBAL_ID , "DCB_CONF_GLOBAL_ID" );
      result.put( DCB_CONF_BILLING_CODE , "DCB_CONF_BILLING_CODE" );
      result.put( DCB_CONF_CROSS_REF , "DCB_CONF_CROSS_REF" );
    
      /**
       * The account number string
       */
      result.put( DCB_CONF_ACCOUNT_NUMBER , "DCB_CONF_ACCOUNT_NUMBER" );
      result.put( DCB_CONF_SECTRUEMODSCODE , "DCB_CONF_SECTRUEMODSCODE" );
      result.put( DCB_CONF_SECCOMODSECCODE , "DCB_CONF_SECCOMODSECCODE" );
    
      // Channel integer block names, 768 through 888. The numbers skipped by the declarations have
      // no entry and print as unknown.
      result.put( DCB_CHAN_INT_BASE, "DCB_CHAN_INT_BASE" );
      result.put( DCB_CHAN_ACCESSTIME, "DCB_CHAN_ACCESSTIME" );
      result.put( DCB_CHAN_ANNMSGLISTEN, "DCB_CHAN_ANNMSGLISTEN" );
      result.put( DCB_CHAN_ANNMSGID, "DCB_CHAN_ANNMSGID" );
      result.put( DCB_CHAN_AUTOCONFSEL, "DCB_CHAN_AUTOCONFSEL" );
      result.put( DCB_CHAN_AUTODISCDUR, "DCB_CHAN_AUTODISCDUR" );
      result.put( DCB_CHAN_AUTOGAIN, "DCB_CHAN_AUTOGAIN" );
      result.put( DCB_CHAN_CALLCNT, "DCB_CHAN_CALLCNT" );
      result.put( DCB_CHAN_CALLID, "DCB_CHAN_CALLID" );
      result.put( DCB_CHAN_CHANNUM, "DCB_CHAN_CHANNUM" );
      result.put( DCB_CHAN_CHANTYPE, "DCB_CHAN_CHANTYPE" );
      result.put( DCB_CHAN_CONFID, "DCB_CHAN_CONFID" );
      result.put( DCB_CHAN_CONFTIME, "DCB_CHAN_CONFTIME" );
      result.put( DCB_CHAN_CONFTIMECNT, "DCB_CHAN_CONFTIMECNT" );
      result.put( DCB_CHAN_CURMSG, "DCB_CHAN_CURMSG" );
      result.put( DCB_CHAN_DDIENABLED, "DCB_CHAN_DDIENABLED" );
      result.put( DCB_CHAN_DESTCONFID, "DCB_CHAN_DESTCONFID" );
      result.put( DCB_CHAN_DIALINSUPV, "DCB_CHAN_DIALINSUPV" );
      result.put( DCB_CHAN_DIALOUT, "DCB_CHAN_DIALOUT" );
      result.put( DCB_CHAN_DIALOUTSUPV, "DCB_CHAN_DIALOUTSUPV" );
      result.put( DCB_CHAN_DIALPENDING, "DCB_CHAN_DIALPENDING" );
      result.put( DCB_CHAN_DISCCONFID, "DCB_CHAN_DISCCONFID" );
      result.put( DCB_CHAN_DISCCUZBZ, "DCB_CHAN_DISCCUZBZ" ); /* On/Off */
      result.put( DCB_CHAN_DISCFROMCP, "DCB_CHAN_DISCFROMCP" );
      result.put( DCB_CHAN_DISCREASON, "DCB_CHAN_DISCREASON" );
      result.put( DCB_CHAN_DISCTIME, "DCB_CHAN_DISCTIME" );
      result.put( DCB_CHAN_DLIST, "DCB_CHAN_DLIST" );
      result.put( DCB_CHAN_DLISTITEM, "DCB_CHAN_DLISTITEM" );
      result.put( DCB_CHAN_DPACCESSTIME, "DCB_CHAN_DPACCESSTIME" );
      result.put( DCB_CHAN_DPCALLCNT, "DCB_CHAN_DPCALLCNT" );
      result.put( DCB_CHAN_DPCALLID, "DCB_CHAN_DPCALLID" );
      result.put( DCB_CHAN_DPCDRCALLID, "DCB_CHAN_DPCDRCALLID" );
      result.put( DCB_CHAN_DPCOLLECT, "DCB_CHAN_DPCOLLECT" );
      result.put( DCB_CHAN_DPCONFTIME, "DCB_CHAN_DPCONFTIME" );
      result.put( DCB_CHAN_DPCONFTIMECNT, "DCB_CHAN_DPCONFTIMECNT" );
      result.put( DCB_CHAN_DPCOUNT, "DCB_CHAN_DPCOUNT" );
      result.put( DCB_CHAN_DPLINEUSAGE, "DCB_CHAN_DPLINEUSAGE" );
      result.put( DCB_CHAN_DPNUMTOCOLLECT, "DCB_CHAN_DPNUMTOCOLLECT" );
      result.put( DCB_CHAN_DPONLINETIMECNT, "DCB_CHAN_DPONLINETIMECNT" );
      result.put( DCB_CHAN_DPSEIZETIME, "DCB_CHAN_DPSEIZETIME" );
      result.put( DCB_CHAN_DSPFAILED, "DCB_CHAN_DSPFAILED" );
      result.put( DCB_CHAN_DTMFSTATE, "DCB_CHAN_DTMFSTATE" );
      result.put( DCB_CHAN_ENDCALL, "DCB_CHAN_ENDCALL" );
      result.put( DCB_CHAN_GETNEXTPENDING, "DCB_CHAN_GETNEXTPENDING" );
      result.put( DCB_CHAN_HASDCHAN, "DCB_CHAN_HASDCHAN" );
      result.put( DCB_CHAN_HELPTIME, "DCB_CHAN_HELPTIME" );
      result.put( DCB_CHAN_IGNORESEIZE, "DCB_CHAN_IGNORESEIZE" );
      result.put( DCB_CHAN_INBANDABLE, "DCB_CHAN_INBANDABLE" );
      result.put( DCB_CHAN_INHELP_Q, "DCB_CHAN_INHELP_Q" );
      result.put( DCB_CHAN_INQA_Q, "DCB_CHAN_INQA_Q" );
      result.put( DCB_CHAN_ISONDEMAND, "DCB_CHAN_ISONDEMAND" );
      result.put( DCB_CHAN_LINEUSAGE, "DCB_CHAN_LINEUSAGE" );
      result.put( DCB_CHAN_LINKNUM, "DCB_CHAN_LINKNUM" );
      result.put( DCB_CHAN_LISTENLCN, "DCB_CHAN_LISTENLCN" );
      result.put( DCB_CHAN_MODERATOR, "DCB_CHAN_MODERATOR" );
      result.put( DCB_CHAN_NAMEVALID, "DCB_CHAN_NAMEVALID" );
      result.put( DCB_CHAN_NEEDSDCCHAT, "DCB_CHAN_NEEDSDCCHAT" );
      result.put( DCB_CHAN_ODO, "DCB_CHAN_ODO" );
      result.put( DCB_CHAN_ONLINETIMECNT, "DCB_CHAN_ONLINETIMECNT" );
      result.put( DCB_CHAN_PREVCONFID, "DCB_CHAN_PREVCONFID" );
      result.put( DCB_CHAN_PREVSTATE, "DCB_CHAN_PREVSTATE" );
      result.put( DCB_CHAN_QUARTERINCONFID, "DCB_CHAN_QUARTERINCONFID" );
      result.put( DCB_CHAN_RECONNECT, "DCB_CHAN_RECONNECT" );
      result.put( DCB_CHAN_REMOPER, "DCB_CHAN_REMOPER" );
      result.put( DCB_CHAN_RLSCC, "DCB_CHAN_RLSCC" );
      result.put( DCB_CHAN_RLSCHANNEL, "DCB_CHAN_RLSCHANNEL" );
      result.put( DCB_CHAN_RLSSIC1, "DCB_CHAN_RLSSIC1" );
      result.put( DCB_CHAN_RLSSIC2, "DCB_CHAN_RLSSIC2" );
      result.put( DCB_CHAN_RLSTYPE, "DCB_CHAN_RLSTYPE" );
      result.put( DCB_CHAN_ROUTECALL, "DCB_CHAN_ROUTECALL" );
      result.put( DCB_CHAN_RXCC, "DCB_CHAN_RXCC" );
      result.put( DCB_CHAN_RXCHANNEL, "DCB_CHAN_RXCHANNEL" );
      result.put( DCB_CHAN_RXSIC1, "DCB_CHAN_RXSIC1" );
      result.put( DCB_CHAN_RXSIC2, "DCB_CHAN_RXSIC2" );
      result.put( DCB_CHAN_RXTYPE, "DCB_CHAN_RXTYPE" );
      result.put( DCB_CHAN_SECCODEFAILREASON, "DCB_CHAN_SECCODEFAILREASON" );
      result.put( DCB_CHAN_SECURITYACTV, "DCB_CHAN_SECURITYACTV" );
      result.put( DCB_CHAN_SEIZEDIN, "DCB_CHAN_SEIZEDIN" );
      result.put( DCB_CHAN_SEIZEDOUT, "DCB_CHAN_SEIZEDOUT" );
      result.put( DCB_CHAN_SEIZETIME, "DCB_CHAN_SEIZETIME" );
      result.put( DCB_CHAN_STARTCALL, "DCB_CHAN_STARTCALL" );
      result.put( DCB_CHAN_STATE, "DCB_CHAN_STATE" );
      result.put( DCB_CHAN_STM, "DCB_CHAN_STM" );
      result.put( DCB_CHAN_SUBSTATE, "DCB_CHAN_SUBSTATE" );
      result.put( DCB_CHAN_T1ALARMS, "DCB_CHAN_T1ALARMS" );
      result.put( DCB_CHAN_TALKLCN, "DCB_CHAN_TALKLCN" );
      result.put( DCB_CHAN_TRANSFER, "DCB_CHAN_TRANSFER" );
      result.put( DCB_CHAN_TXCC, "DCB_CHAN_TXCC" );
      result.put( DCB_CHAN_TXCHANNEL, "DCB_CHAN_TXCHANNEL" );
      result.put( DCB_CHAN_TXSIC1, "DCB_CHAN_TXSIC1" );
      result.put( DCB_CHAN_TXSIC2, "DCB_CHAN_TXSIC2" );
      result.put( DCB_CHAN_TXTYPE, "DCB_CHAN_TXTYPE" );
      result.put( DCB_CHAN_VIRTUALLL,"DCB_CHAN_VIRTUALLL" );
      result.put( DCB_CHAN_HOLD,"DCB_CHAN_HOLD" );
      result.put( DCB_CHAN_RECORDLINE,"DCB_CHAN_RECORDLINE" );
      result.put( DCB_CHAN_PROMPTSET,"DCB_CHAN_PROMPTSET" );
      result.put( DCB_CHAN_REALMUTE,"DCB_CHAN_REALMUTE" );
      result.put( DCB_CHAN_SELFMUTE,"DCB_CHAN_SELFMUTE" );
      result.put( DCB_CHAN_OPERMUTE,"DCB_CHAN_OPERMUTE" );
      result.put( DCB_CHAN_OPENFORQA,"DCB_CHAN_OPENFORQA" );
      result.put( DCB_CHAN_STARTTINQ,"DCB_CHAN_STARTTINQ" );
      result.put( DCB_CHAN_INLINEDETAIL_COUNT,"DCB_CHAN_INLINEDETAIL_COUNT" );
      result.put( DCB_CHAN_CLEAR_INLINEDETAIL,"DCB_CHAN_CLEAR_INLINEDETAIL" );
      result.put( DCB_CHAN_SET_INLINEDETAIL,"DCB_CHAN_SET_INLINEDETAIL" );
      result.put( DCB_CHAN_COMMAND_SEQUENCE,"DCB_CHAN_COMMAND_SEQUENCE" );
      result.put( DCB_CHAN_DTMF_REGENERATION,"DCB_CHAN_DTMF_REGENERATION" );
      result.put( DCB_CHAN_DTMF_SNR_CALCULATION,"DCB_CHAN_DTMF_SNR_CALCULATION" );
      result.put( DCB_CHAN_DURATION_SNR_CALCULATION,"DCB_CHAN_DURATION_SNR_CALCULATION" );
      result.put( DCB_CHAN_PLBK_STATE, "DCB_CHAN_PLBK_STATE" );
      result.put( DCB_CHAN_COMOD, "DCB_CHAN_COMOD" );
      result.put( DCB_CHAN_SCF_VALIDATED , "DCB_CHAN_SCF_VALIDATED" );
      // string
      result.put( DCB_CHAN_STR_BASE, "DCB_CHAN_STR_BASE" );
    
      // Channel string names, 1025 to 1065.
      result.put( DCB_CHAN_CALLTYPE, "DCB_CHAN_CALLTYPE" );
      result.put( DCB_CHAN_CONAME, "DCB_CHAN_CONAME" );
      result.put( DCB_CHAN_DLISTNAME, "DCB_CHAN_DLISTNAME" );
      result.put( DCB_CHAN_DNISDIGITS, "DCB_CHAN_DNISDIGITS" );
      result.put( DCB_CHAN_DPDIGITBUFFER, "DCB_CHAN_DPDIGITBUFFER" );
      result.put( DCB_CHAN_FROMNUM, "DCB_CHAN_FROMNUM" );
      result.put( DCB_CHAN_HELPDIGITS, "DCB_CHAN_HELPDIGITS" );
      result.put( DCB_CHAN_INPDIGITS, "DCB_CHAN_INPDIGITS" );
      result.put( DCB_CHAN_NAME, "DCB_CHAN_NAME" );
      result.put( DCB_CHAN_OUTNUM, "DCB_CHAN_OUTNUM" );
      result.put( DCB_CHAN_QADIGITS, "DCB_CHAN_QADIGITS" );
      result.put( DCB_CHAN_PINDIGITS, "DCB_CHAN_PINDIGITS" );
      result.put( DCB_CHAN_POLLDIGITS, "DCB_CHAN_POLLDIGITS" );
      result.put( DCB_CHAN_RLSCLI, "DCB_CHAN_RLSCLI" );
      result.put( DCB_CHAN_RLSDA, "DCB_CHAN_RLSDA" );
      result.put( DCB_CHAN_RLSNAE, "DCB_CHAN_RLSNAE" );
      result.put( DCB_CHAN_RLSSIS, "DCB_CHAN_RLSSIS" );
      result.put( DCB_CHAN_RLSTXT, "DCB_CHAN_RLSTXT" );
      result.put( DCB_CHAN_RXCLI, "DCB_CHAN_RXCLI" );
      result.put( DCB_CHAN_RXDA, "DCB_CHAN_RXDA" );
      result.put( DCB_CHAN_RXNAE, "DCB_CHAN_RXNAE" );
      result.put( DCB_CHAN_RXSIS, "DCB_CHAN_RXSIS" );
      result.put( DCB_CHAN_RXTXT, "DCB_CHAN_RXTXT" );
      result.put( DCB_CHAN_STMNAME, "DCB_CHAN_STMNAME" );
      result.put( DCB_CHAN_TELNUM, "DCB_CHAN_TELNUM" );
      result.put( DCB_CHAN_TELNUMTMP, "DCB_CHAN_TELNUMTMP" );
      result.put( DCB_CHAN_TXCLI, "DCB_CHAN_TXCLI" );
      result.put( DCB_CHAN_TXDA, "DCB_CHAN_TXDA" );
      result.put( DCB_CHAN_TXNAE, "DCB_CHAN_TXNAE" );
      result.put( DCB_CHAN_TXSIS, "DCB_CHAN_TXSIS" );
      result.put( DCB_CHAN_TXTXT, "DCB_CHAN_TXTXT" );
      result.put( DCB_CHAN_AUX1, "DCB_CHAN_AUX1" );
      result.put( DCB_CHAN_AUX2, "DCB_CHAN_AUX2" );
      result.put( DCB_CHAN_AUX3, "DCB_CHAN_AUX3" );
      result.put( DCB_CHAN_PASSCODE, "DCB_CHAN_PASSCODE" );
      result.put( DCB_CHAN_AUXCODE, "DCB_CHAN_AUXCODE" );
      result.put( DCB_CHAN_WEBID, "DCB_CHAN_WEBID" );
      result.put( DCB_CHAN_FROMURI, "DCB_CHAN_FROMURI" );
      result.put( DCB_CHAN_TOURI, "DCB_CHAN_TOURI" );
      result.put( DCB_CHAN_PLBK_FILENAME, "DCB_CHAN_PLBK_FILENAME" );
      result.put( DCB_CHAN_UNIQUE_PARTICIPANT_ID, "DCB_CHAN_UNIQUE_PARTICIPANT_ID" );
    
      // 0x500 block: the two event string tags, then the DCB_CBRAND_ and DCB_RESGRP_ string tags
      // 1296 to 1301.
      result.put( DCB_EVENT_STR_BASE, "DCB_EVENT_STR_BASE" );
    
      result.put( DCB_EVENT_DTMF_DIGIT, "DCB_EVENT_DTMF_DIGIT" );
      result.put( DCB_EVENT_PAC_DIGITS, "DCB_EVENT_PAC_DIGITS" );
    
      result.put( DCB_CBRAND_DNIS, "DCB_CBRAND_DNIS" );
      result.put( DCB_CBRAND_LINENAME, "DCB_CBRAND_LINENAME" );
      result.put( DCB_CBRAND_COMPNAME, "DCB_CBRAND_COMPNAME" );
      result.put( DCB_RESGRP_DESC_SHORT, "DCB_RESGRP_DESC_SHORT" );
      result.put( DCB_RESGRP_DESC_LONG, "DCB_RESGRP_DESC_LONG" );
      result.put( DCB_CBRAND_CONFCODE, "DCB_CBRAND_CONFCODE" );
    
      // 0x600 block: event integer tags 1537 to 1543, then the DCB_CBRAND_ and DCB_RESGRP_ integer
      // tags 1552 to 1561.
      result.put( DCB_EVENT_INT_BASE, "DCB_EVENT_INT_BASE" );
    
      result.put( DCB_EVENT_CHANNUM, "DCB_EVENT_CHANNUM" ); /* channel task number */
      result.put( DCB_EVENT_TIMESTAMP, "DCB_EVENT_TIMESTAMP" ); /* system time in seconds of event */
      result.put( DCB_EVENT_PAC_STATUS, "DCB_EVENT_PAC_STATUS" ); /* Get contents of PAC */
      result.put( DCB_EVENT_TIMESTAMP_USEC, "DCB_EVENT_TIMESTAMP_USEC" );
      
      result.put( DCB_EVENT_DTMF_CONF_TERM, "DCB_EVENT_DTMF_CONF_TERM" );
      
      result.put( DCB_EVENT_SNR_VALUE, "DCB_EVENT_SNR_VALUE" );
      result.put( DCB_EVENT_SNR_INACTIVE, "DCB_EVENT_SNR_INACTIVE" );
    
      result.put( DCB_CBRAND_ENTRY_NUM, "DCB_CBRAND_ENTRY_NUM" );
      result.put( DCB_CBRAND_RESGROUP, "DCB_CBRAND_RESGROUP" );
      result.put( DCB_CBRAND_PROMPSET, "DCB_CBRAND_PROMPSET" );
      result.put( DCB_CBRAND_ANNMSG, "DCB_CBRAND_ANNMSG" );
      result.put( DCB_CBRAND_USECONFPS, "DCB_CBRAND_USECONFPS" );
      result.put( DCB_CBRAND_FUNCTION, "DCB_CBRAND_FUNCTION" );
      result.put( DCB_CBRAND_ONFAILACT, "DCB_CBRAND_ONFAILACT" );
      result.put( DCB_CBRAND_ROOMSTART, "DCB_CBRAND_ROOMSTART" );
      result.put( DCB_CBRAND_ROOMEND, "DCB_CBRAND_ROOMEND" );
      result.put( DCB_RESGRP_RESGRP, "DCB_RESGRP_RESGRP" );
    
      // Names for the 0x700 block. They let toString show a readable name even though it prints no
      // value for these tags.
      result.put( DCB_CHAN_CMDS_BASE, "DCB_CHAN_CMDS_BASE" );
      result.put( DCB_CHAN_PLAY_PROMPT, "DCB_CHAN_PLAY_PROMPT" );   
      // Only a read-only wrapper is kept, so the static map cannot be changed after class
      // initialization; a put through it throws UnsupportedOperationException.
      return Collections.unmodifiableMap( result );
   }
   
   /**
    * Keeps the field's default empty ArrayList, the starting point before readModApi or setContent
    * fills it.
    */
   public Status() {
      
   }
   
   /**
    * Stores the caller's list itself, not a copy, so the two share state. Later changes by the
    * caller show up in this Status, and readModApi's clear and add change the caller's list.
    * readModApi therefore needs a list that supports clear and add; an unmodifiable list or one
    * from Arrays.asList makes it throw UnsupportedOperationException. A null list is accepted here
    * but later fails with NullPointerException in equals, hashCode, toString, getContent and the
    * read and write methods.
    */
   public Status( List< ASN1Event > content ) {
      this.content = content;
   }
   
   /**
    * The events are copied into a new resizable list, so later changes to the argument array do
    * not show through. readModApi clears and appends, so it needs a resizable list.
    */
   public Status( ASN1Event... content ) {
      // Calling it with no arguments gives an empty list. A null array fails here, because
      // Arrays.asList rejects null.
      this.content = new ArrayList< ASN1Event >( Arrays.asList( content ) );
   }
   
   /**
    * Two messages are equal when they are the same class and hold equal event lists. The message
    * type is fixed per class and so is not compared.
    */
   public boolean equals( Object o ) {
      if( this == o ) {
         return true;
      }
      
      // Uses getClass rather than instanceof, so a subclass instance never equals a plain Status
      // even with identical content, which keeps equals symmetric.
      if( o == null || getClass() != o.getClass() ) {
         return false;
      }
      
      final Status status = ( Status )o;
      
      // List.equals compares size and then each pair of events in order, using the events' own
      // equals. The same events in a different order therefore make two messages unequal.
      if( !content.equals( status.content ) ) {
         return false;
      }
      
      return true;
   }
   
   /**
    * Derived only from the list, the one thing equals compares, so equal messages give equal hash
    * codes. The list's hash, and with it this one, changes whenever the list changes, so a Status
    * used as a hash key must keep its content unchanged while it is stored.
    */
   public int hashCode() {
      return content.hashCode();
   }
   
   /**
    * Produces a multi-line debug form: a header line, one indented line per event and a closing
    * brace. For a DCB_CONF_NAME tag, 523, whose string is abc, the line is eight spaces,
    * DCB_CONF_NAME, a colon, a tab, then "abc" in quotes and a comma.
    */
   public String toString() {
      StringBuffer buf = new StringBuffer( "Status: {\n" );
      
      for( ASN1Event event : content  ) {
         // Events that are not primitive tags contribute no text of their own, only the separator
         // appended after this block, so they show up as a bare comma line.
         if( event instanceof PrimitiveTag ) {
            PrimitiveTag primitive = ( PrimitiveTag )event;
            
            // Eight spaces of indent, then name, colon and tab, then the value.
            buf.append( "        " );
            // Unknown numbers still print, using the hex fallback from asTagName.
            buf.append( asTagName( primitive.getTagNumber() ) );
            buf.append( ":\t") ;
            
            // the tag's range tells whether its value is an integer or a string
            switch( primitive.getTagNumber() & 0xF00 ) {
               // The mask keeps bits 8 to 11, which equal the block base. For example, 1538 is
               // 0x602; masking gives 0x600, which is DCB_EVENT_INT_BASE, so asInteger is used.
               // The integer blocks are 0x100, 0x300 and 0x600, and asInteger is called only for
               // tags that mask to one of these.
               case DCB_CONF_INT_BASE:
               case DCB_CHAN_INT_BASE:
               case DCB_EVENT_INT_BASE:
                  buf.append( primitive.asInteger() );
                  break;
                  
               case DCB_CONF_STR_BASE:
               case DCB_CHAN_STR_BASE:
               case DCB_EVENT_STR_BASE:
                  buf.append( '"' );
                  // Values from the 0x200, 0x400 and 0x500 blocks are printed as text between
                  // double quotes. The string is appended unescaped, so a quote inside it appears
                  // as is.
                  buf.append( primitive.asString() );
                  buf.append( '"' );
                  break;
                  
               default:
                  // Any other masked value, including 0x700 and 0, prints just an equals sign
                  // after the name, without reading the value.
                  buf.append( '=' );
                  break;
            }
         }
         
         // Appended for every event, primitive or not, so the last entry also ends with a comma
         // and newline before the closing brace.
         buf.append( ",\n" );
      }
      
      // An empty list yields the header line followed directly by the closing brace.
      buf.append( '}' );
      return buf.toString();
   }
   
   /**
    * Looks up the name for a tag number; it is static, so callers can use it without an instance.
    * Numbers with no entry give Unknown_DCB_0x plus lowercase hex: 285 becomes Unknown_DCB_0x11d
    * and 1000 becomes Unknown_DCB_0x3e8.
    */
   public static String asTagName( int tagNumber ) {
      // The int is boxed to an Integer key. Every entry put in the map has a non-null name, so
      // null here means only that the number has no entry.
      String result = tagNames.get( tagNumber );
      if( result == null ) {
         // A negative number gives its two's-complement hex, for example -1 becomes
         // Unknown_DCB_0xffffffff.
         return "Unknown_DCB_0x" + Integer.toHexString( tagNumber );
      }
      
      return result;
   }
   
   /**
    * Returns the fixed type code 0x114, widened from short to int, for every Status regardless of
    * content.
    */
   public int getModApiType() {
      return MESSAGE;
   }
   
   /**
    * Replaces the content with the events decoded from the input. StartDocument and EndDocument
    * are left out, so content holds only the payload, which writeModApi frames again.
    */
   public void readModApi( ModApiInput in, ProtocolVersion version ) throws IOException {
      // Cleared before decoding starts, so old events never mix with new ones. If decoding fails
      // partway, content keeps the events read so far and the old events are already gone.
      content.clear();
      try {
         // A new reader per call over the input's stream; the factory is shared, but the reader is
         // not.
         ASN1EventReader reader = ASN_1_FACTORY.createASN1EventReader( in.asInputStream() );
         try {
            // The loop ends when hasNext returns false, and the only other exit is an exception.
            while( reader.hasNext() ) {
               ASN1Event event = reader.next();
               // Markers are dropped wherever they appear, not only at the ends. Every other
               // event, primitive or not, is kept.
               if(
                  event instanceof StartDocument ||
                  event instanceof EndDocument
               ) {
                  continue;
               } else {
                  // Appended in the order the reader returns them; equals compares this order and
                  // writeModApi reproduces it.
                  content.add( event );
               }
            }
         } finally {
            // Closed in finally, so a failure in hasNext or next still closes the reader before
            // the exception leaves.
            reader.close();
         }
      }
      catch( ASN1StreamException e ) {
         // Any ASN1StreamException from creating, reading or closing the reader becomes an
         // IOException carrying only its message, so callers need to handle only IOException. The
         // original exception object is not attached.
         throw new IOException( e.getMessage() );
      }
   }
   
   /**
    * Writes the stored events between a new StartDocument and EndDocument, the inverse of
    * readModApi's dropping of those markers. The content list is only read here, never changed.
    */
   public void writeModApi( ModApiOutput out, ProtocolVersion version ) throws IOException {
      try {
         // A fresh writer over the output's stream for each call.
         ASN1EventWriter writer = ASN_1_FACTORY.createASN1EventWriter( out.asOutputStream() );
         try {
            // The start marker goes first. Events in content are passed on unchanged, so any
            // markers placed in content through a constructor or setter would reach the writer in
            // addition to these.
            writer.add( ASN_1_EVENT_FACTORY.createStartDocument() );
            for( ASN1Event event : content ) {
               // Events are written in list order; an empty list produces just the two markers.
               writer.add( event );
            }
            writer.add( ASN_1_EVENT_FACTORY.createEndDocument() );
         } finally {
            // close runs even when an add fails. If close itself throws an ASN1StreamException,
            // that exception is converted the same way as the others.
            writer.close();
         }
      }
      catch( ASN1StreamException e ) {
         // Same conversion as in readModApi: only the message survives in the IOException.
         throw new IOException( e.getMessage() );
      }
   }
   
   /**
    * Returns a read-only view, not a copy. add or clear through it throws
    * UnsupportedOperationException, but the view reflects later changes that readModApi makes to
    * the same list. After setContent installs a new list, a view obtained earlier keeps showing
    * the old one.
    */
   public List< ASN1Event > getContent() {
      return Collections.unmodifiableList( content );
   }
   
   /**
    * Copies the given list into a new ArrayList, so later changes to the argument do not reach
    * this Status and readModApi can clear it. The events themselves are shared, not copied. A null
    * list throws NullPointerException here.
    */
   public void setContent( List< ASN1Event > content ) {
      this.content = new ArrayList< ASN1Event >( content );
   }
   
   /**
    * Overload for arrays or inline event lists. A call with no events leaves content empty, and a
    * null array throws NullPointerException from Arrays.asList.
    */
   public void setContent( ASN1Event... content ) {
      // Same as the varargs constructor. The events are copied into a resizable list, so later
      // writes to that array do not change this Status.
      this.content = new ArrayList< ASN1Event >( Arrays.asList( content ) );
   }
}
