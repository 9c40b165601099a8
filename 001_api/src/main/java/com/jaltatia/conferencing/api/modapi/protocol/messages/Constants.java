/*
 * Defines the numeric message codes, field length limits, masks and flags shared by the ModAPI and
 * OPAPI message classes, all as static compile-time constants. The MODAPI_MSG codes from 0 to 93
 * form one chain in which each value is the previous one plus one, so their numbers depend on
 * declaration order. The later operator codes are mostly fixed literals from 200 to 499. Message
 * classes such as DTMFEventInfo and DeleteOnBridgeDialList take their MESSAGE code from here and
 * size their fixed byte fields from the length limits. Java copies compile-time constants into
 * every class that uses them, so a changed value only takes effect in code compiled against it.
 */
package com.jaltatia.conferencing.api.modapi.protocol.messages;

/**
 * Constants of the ModAPI protocol.
 */
@SuppressWarnings("nls")
public final class Constants {

	/**
	 * Private so the class, which holds only static constants, cannot be instantiated; being
	 * final, it also cannot be subclassed.
	 */
	private Constants() {

	}

	/**
	 * Start of the chained codes: MODAPI_MSG_NULL is 0 and every code through MODAPI_MSG_TALK_62
	 * is the one before it plus one, so ACK is 1, BADREQUEST 2, CHAN 3, CONF 4 and CONFHANGUP 5.
	 */
	public static final short MODAPI_MSG_NULL        = 0;
	/**
	 * The sum Constants.MODAPI_MSG_NULL+1 has type int. It may be assigned to a short without a
	 * cast only because it is a constant expression whose value fits in a short; a non-constant
	 * operand here would not compile.
	 */
	public static final short MODAPI_MSG_ACK         = Constants.MODAPI_MSG_NULL+1;
	public static final short MODAPI_MSG_BADREQUEST  = Constants.MODAPI_MSG_ACK+1;
	public static final short MODAPI_MSG_CHAN        = Constants.MODAPI_MSG_BADREQUEST+1;
	public static final short MODAPI_MSG_CONF        = Constants.MODAPI_MSG_CHAN+1;
	public static final short MODAPI_MSG_CONFHANGUP  = Constants.MODAPI_MSG_CONF+1;
	
	/**
	 * CONFLIST is 6, DEBUG 7 and DIGPLAY 10. Inserting a new constant anywhere in this chain
	 * raises the code of every constant declared after it by one, which changes the numbers sent
	 * on the wire.
	 */
	public static final short MODAPI_MSG_CONFLIST    = Constants.MODAPI_MSG_CONFHANGUP+1;
	public static final short MODAPI_MSG_DEBUG       = Constants.MODAPI_MSG_CONFLIST+1;
	public static final short MODAPI_MSG_DIGPAUSE    = Constants.MODAPI_MSG_DEBUG+1;
	public static final short MODAPI_MSG_DIGPAUSED   = Constants.MODAPI_MSG_DIGPAUSE+1;
	public static final short MODAPI_MSG_DIGPLAY     = Constants.MODAPI_MSG_DIGPAUSED+1;
	
	/**
	 * DIGRECORD is 11, DIGSTOP 13, DRPCHAN 14 and DRPTIME 16.
	 */
	public static final short MODAPI_MSG_DIGRECORD   = Constants.MODAPI_MSG_DIGPLAY+1;
	public static final short MODAPI_MSG_DIGRESUME   = Constants.MODAPI_MSG_DIGRECORD+1;
	public static final short MODAPI_MSG_DIGSTOP     = Constants.MODAPI_MSG_DIGRESUME+1;
	public static final short MODAPI_MSG_DRPCHAN     = Constants.MODAPI_MSG_DIGSTOP+1;
	public static final short MODAPI_MSG_DRPLIST     = Constants.MODAPI_MSG_DRPCHAN+1;
	
	public static final short MODAPI_MSG_DRPTIME     = Constants.MODAPI_MSG_DRPLIST+1;
	/**
	 * ERROR is 17, the last value before the deprecated pair below.
	 */
	public static final short MODAPI_MSG_ERROR       = Constants.MODAPI_MSG_DRPTIME+1;
	
	/**
	 * Deprecated codes stay in the chain as GETCHAN 18 and GETCONF 19. Deleting them would pull
	 * GETCONFLIST down from 20 to 18 and shift every later code the same way.
	 */
	@Deprecated public static final short MODAPI_MSG_GETCHAN     =	Constants.MODAPI_MSG_ERROR+1;
	@Deprecated public static final short MODAPI_MSG_GETCONF     =	Constants.MODAPI_MSG_GETCHAN+1;

	/**
	 * GETCONFLIST is 20, GETSUPPORT 24, GETVERSION 25, LOGIN 28 and LOGOUT 29.
	 */
	public static final short MODAPI_MSG_GETCONFLIST =	Constants.MODAPI_MSG_GETCONF+1;
	public static final short MODAPI_MSG_GETDRPCHAN  =	Constants.MODAPI_MSG_GETCONFLIST+1;
	public static final short MODAPI_MSG_GETDRPLIST  =	Constants.MODAPI_MSG_GETDRPCHAN+1;
	public static final short MODAPI_MSG_GETDRPTIME  =	Constants.MODAPI_MSG_GETDRPLIST+1;
	public static final short MODAPI_MSG_GETSUPPORT  =	Constants.MODAPI_MSG_GETDRPTIME+1;
	public static final short MODAPI_MSG_GETVERSION  =	Constants.MODAPI_MSG_GETSUPPORT+1;
	public static final short MODAPI_MSG_LINENAME    =	Constants.MODAPI_MSG_GETVERSION+1;
	public static final short MODAPI_MSG_LOGGEDIN    =	Constants.MODAPI_MSG_LINENAME+1;
	public static final short MODAPI_MSG_LOGIN       =	Constants.MODAPI_MSG_LOGGEDIN+1;
	public static final short MODAPI_MSG_LOGOUT      =	Constants.MODAPI_MSG_LOGIN+1;
	
	/**
	 * ODOCONF, ODODIAL and ODOHANGUP take 30, 31 and 32, which puts PING at 33 and PLAYROSTER at
	 * 34.
	 */
	@Deprecated public static final short MODAPI_MSG_ODOCONF      = Constants.MODAPI_MSG_LOGOUT+1;  
	@Deprecated public static final short MODAPI_MSG_ODODIAL      = Constants.MODAPI_MSG_ODOCONF+1;  
	@Deprecated public static final short MODAPI_MSG_ODOHANGUP    = Constants.MODAPI_MSG_ODODIAL+1;  
	
	public static final short MODAPI_MSG_PING        = Constants.MODAPI_MSG_ODOHANGUP+1;
	public static final short MODAPI_MSG_PLAYROSTER  = Constants.MODAPI_MSG_PING+1;
	public static final short MODAPI_MSG_REQHELP     = Constants.MODAPI_MSG_PLAYROSTER+1;
	public static final short MODAPI_MSG_SETCONF     = Constants.MODAPI_MSG_REQHELP+1;
	public static final short MODAPI_MSG_SETLINE     = Constants.MODAPI_MSG_SETCONF+1;
	
	/**
	 * SETTALK is 38, SUPPORT 40, TALK 41 and VERSION 42.
	 */
	public static final short MODAPI_MSG_SETTALK     = Constants.MODAPI_MSG_SETLINE+1;
	public static final short MODAPI_MSG_SETTIMERS   = Constants.MODAPI_MSG_SETTALK+1;
	public static final short MODAPI_MSG_SUPPORT     = Constants.MODAPI_MSG_SETTIMERS+1;
	public static final short MODAPI_MSG_TALK        = Constants.MODAPI_MSG_SUPPORT+1;
	public static final short MODAPI_MSG_VERSION     = Constants.MODAPI_MSG_TALK+1;
	
	/**
	 * GETCONFMODLIST is 43, continuing from VERSION; TRANSFERLINE is 44, CREATELINK 45 and
	 * PUTINCONF 46.
	 */
	public static final short MODAPI_MSG_GETCONFMODLIST=	Constants.MODAPI_MSG_VERSION+1;
	public static final short MODAPI_MSG_TRANSFERLINE  =	Constants.MODAPI_MSG_GETCONFMODLIST+1;  
	public static final short MODAPI_MSG_CREATELINK    =	Constants.MODAPI_MSG_TRANSFERLINE+1;  
	public static final short MODAPI_MSG_PUTINCONF     =	Constants.MODAPI_MSG_CREATELINK+1;  

	/**
	 * REPLYCODENTRD holds 47, so SETMODERATOR is 48 and DEVICE 49.
	 */
	@Deprecated public static final short MODAPI_MSG_REPLYCODENTRD =	Constants.MODAPI_MSG_PUTINCONF+1;  

	public static final short MODAPI_MSG_SETMODERATOR  =	Constants.MODAPI_MSG_REPLYCODENTRD+1;  
	public static final short MODAPI_MSG_DEVICE        =	Constants.MODAPI_MSG_SETMODERATOR+1;  

	/**
	 * CODEENTERED 50 and LINECONFCHG 51 keep LOGINFO at 52, CONFFEATCHG at 53 and LINEFEATCHG at
	 * 54.
	 */
	@Deprecated public static final short MODAPI_MSG_CODEENTERED =	Constants.MODAPI_MSG_DEVICE+1;    
	@Deprecated public static final short MODAPI_MSG_LINECONFCHG =	Constants.MODAPI_MSG_CODEENTERED+1;  

	public static final short MODAPI_MSG_LOGINFO       =	Constants.MODAPI_MSG_LINECONFCHG+1;  
	public static final short MODAPI_MSG_CONFFEATCHG   =	Constants.MODAPI_MSG_LOGINFO+1;  
	public static final short MODAPI_MSG_LINEFEATCHG   =	Constants.MODAPI_MSG_CONFFEATCHG+1;  

	/**
	 * MKCONF is 55, ACCEPT 56, BADCONF 57 and REQ_STS 58.
	 */
	public static final short MODAPI_MSG_MKCONF        =	Constants.MODAPI_MSG_LINEFEATCHG+1;  
	public static final short MODAPI_MSG_ACCEPT        =	Constants.MODAPI_MSG_MKCONF+1;  
	public static final short MODAPI_MSG_BADCONF       =	Constants.MODAPI_MSG_ACCEPT+1;  

	public static final short MODAPI_MSG_REQ_STS       = Constants.MODAPI_MSG_BADCONF+1;  


	/**
	 * STDPLAY is 59, STDRECORD 60 and LOGGEDIN_MCAST 61; the different indentation here does not
	 * affect the chain.
	 */
	public static final short MODAPI_MSG_STDPLAY       =	Constants.MODAPI_MSG_REQ_STS+1;  
	public static final short MODAPI_MSG_STDRECORD     =	Constants.MODAPI_MSG_STDPLAY+1;  
    public static final short MODAPI_MSG_LOGGEDIN_MCAST=	Constants.MODAPI_MSG_STDRECORD+1;  


/**
 * GETTIME is 62, TIME 63, PLAYROSTER_CONF 64, GETTZONE 65 and TZONE 66.
 */
public static final short MODAPI_MSG_GETTIME         =	Constants.MODAPI_MSG_LOGGEDIN_MCAST+1;  
public static final short MODAPI_MSG_TIME            =	Constants.MODAPI_MSG_GETTIME+1;  
public static final short MODAPI_MSG_PLAYROSTER_CONF =	Constants.MODAPI_MSG_TIME+1;  
public static final short MODAPI_MSG_GETTZONE        =	Constants.MODAPI_MSG_PLAYROSTER_CONF+1;  
public static final short MODAPI_MSG_TZONE           =	Constants.MODAPI_MSG_GETTZONE+1;   

/**
 * HELP is 67, GETSESSIONID 68, SETSESSIONID 70, BRIDGEINFO 72, REQDTMF 73, DIALPLACE 74 and
 * REPLYDIALPLACE 75.
 */
public static final short MODAPI_MSG_HELP            =	Constants.MODAPI_MSG_TZONE+1;  
public static final short MODAPI_MSG_GETSESSIONID    =	Constants.MODAPI_MSG_HELP+1;  
public static final short MODAPI_MSG_SESSIONID       =	Constants.MODAPI_MSG_GETSESSIONID+1;  
public static final short MODAPI_MSG_SETSESSIONID    =	Constants.MODAPI_MSG_SESSIONID+1;  
public static final short MODAPI_MSG_GETBRIDGEINFO   =	Constants.MODAPI_MSG_SETSESSIONID+1;  
public static final short MODAPI_MSG_BRIDGEINFO      =	Constants.MODAPI_MSG_GETBRIDGEINFO+1;  
public static final short MODAPI_MSG_REQDTMF         =	Constants.MODAPI_MSG_BRIDGEINFO+1;  
public static final short MODAPI_MSG_DIALPLACE       =	Constants.MODAPI_MSG_REQDTMF+1;  
public static final short MODAPI_MSG_REPLYDIALPLACE  =	Constants.MODAPI_MSG_DIALPLACE+1;  

/**
 * OPERKNOCK is 76, MUTE_ACK 78, PLAY_AND_COLLECT 79, DIALPLACE_420 81, GET_BRIDGE_ROLE 83 and
 * BRIDGE_ROLE 84.
 */
public static final short MODAPI_MSG_OPERKNOCK      =	Constants.MODAPI_MSG_REPLYDIALPLACE+1;  
public static final short MODAPI_MSG_MUTE_OPERATOR   =	Constants.MODAPI_MSG_OPERKNOCK+1;  
public static final short MODAPI_MSG_MUTE_ACK        =	Constants.MODAPI_MSG_MUTE_OPERATOR+1;  
public static final short MODAPI_MSG_PLAY_AND_COLLECT =	Constants.MODAPI_MSG_MUTE_ACK+1;  
public static final short MODAPI_MSG_PLAY_AND_COLLECT_MIN_MAX=	Constants.MODAPI_MSG_PLAY_AND_COLLECT+1;  
public static final short MODAPI_MSG_DIALPLACE_420   =	Constants.MODAPI_MSG_PLAY_AND_COLLECT_MIN_MAX+1;  
public static final short MODAPI_MSG_PLAY_AND_COLLECT_ANY_DIGIT=	Constants.MODAPI_MSG_DIALPLACE_420+1;  
public static final short MODAPI_MSG_GET_BRIDGE_ROLE = 	Constants.MODAPI_MSG_PLAY_AND_COLLECT_ANY_DIGIT+1;  
public static final short MODAPI_MSG_BRIDGE_ROLE     =	Constants.MODAPI_MSG_GET_BRIDGE_ROLE+1;  

/**
 * DIALPLACE_501 is 85 and SNR_CALCULATION 86.
 */
public static final short MODAPI_MSG_DIALPLACE_501   =	Constants.MODAPI_MSG_BRIDGE_ROLE+1;  
public static final short MODAPI_MSG_SNR_CALCULATION =	Constants.MODAPI_MSG_DIALPLACE_501+1;  

/**
 * DIGPLAY_502 is 87, GETDRPLIST_502 88, DRPLIST_502 89, MKCONF_52 90 and PUTINCONF_52 91.
 */
public static final short MODAPI_MSG_DIGPLAY_502   	 =	Constants.MODAPI_MSG_SNR_CALCULATION+1;  
public static final short MODAPI_MSG_GETDRPLIST_502  =	Constants.MODAPI_MSG_DIGPLAY_502+1;  
public static final short MODAPI_MSG_DRPLIST_502     =	Constants.MODAPI_MSG_GETDRPLIST_502+1;  
public static final short MODAPI_MSG_MKCONF_52       =	Constants.MODAPI_MSG_DRPLIST_502+1;  
public static final short MODAPI_MSG_PUTINCONF_52    =	Constants.MODAPI_MSG_MKCONF_52+1;  
/**
 * Value 92.
 */
public static final short MODAPI_MSG_DIALPLACE_52    =	Constants.MODAPI_MSG_PUTINCONF_52+1;  
/**
 * Last chained code, value 93, appended after MODAPI_MSG_DIALPLACE_52.
 */
public static final short MODAPI_MSG_TALK_62         =	Constants.MODAPI_MSG_DIALPLACE_52+1;  

/**
 * A literal, not part of the chain that ends at 93. It equals OPRBASE plus one, so it lies inside
 * the operator range that starts at 200.
 */
public static final short MODAPI_MSG_SCHEDCHG        =	201;  // End of Mod "M" messages     	


	/**
	 * Operator codes start at 200, above the highest chained MODAPI code 93. The OPAPI values
	 * below are literals, independent of one another.
	 */
	public static final short OPRBASE = 200;

	/**
	 * Equal to OPRBASE, so 200, and the base of the short chain of operator codes that follows.
	 */
	public static final short OPAPI_MSG_NULL =	Constants.OPRBASE ;

	/**
	 * NULL plus 2 gives 202, skipping 201, which MODAPI_MSG_SCHEDCHG holds. NEXTHELP is then 203
	 * and ACK_DATA 204, just below OPAPI_MSG_ANNUN_PLAY at 205.
	 */
	public static final short OPAPI_MSG_NEXTENTER  =	Constants.OPAPI_MSG_NULL+2;
	public static final short OPAPI_MSG_NEXTHELP   =	Constants.OPAPI_MSG_NEXTENTER+1;
	public static final short OPAPI_MSG_ACK_DATA   =	Constants.OPAPI_MSG_NEXTHELP+1;
	
	/**
	 * Dial list update modes are byte values 0, 1 and 2, kept apart from the short message codes.
	 */
	public static final byte MODAPI_DLIST_OVERWRITE  = (byte)0x00;//			/*----- delete existing list                   -----*/
	public static final byte MODAPI_DLIST_APPEND     = (byte)0x01;// 			/*----- append to existing bridge dial list    -----*/
	public static final byte MODAPI_DLIST_DIAL  	 = (byte)0x02;// 			/*----- append to existing dial list           -----*/

	/* *********************************************************************
	 * diallist name for direct entry numbers 
	 * *********************************************************************/
	public static final String DIRECT_ENTRY_ACCESSCODE  = "0000000000000000";

	/**
	 * Annunciator message numbers run from 0 to Short.MAX_VALUE, the full non-negative range of a
	 * short.
	 */
	public static final short OPAPI_ANNUN_FIRST_MSG=	0;
	public static final short OPAPI_ANNUN_LAST_MSG=	Short.MAX_VALUE;  /* 32767 */
	public static final int MODAPI_ANNUN_MESSAGES=	12;
	public static final int ANNMSGLEN=	70;


	/*  Operator options Messages Op <-> System	*/

	public static final short OPAPI_MSG_QUERY_ANNUN_MSGS    = 221;		
	public static final short OPAPI_MSG_ANNUN_MSGS          = 222;		

	/**
	 * These values, 396 and 397, are also the values of OPAPI_MSG_CHAN_ON_HOLD and
	 * OPAPI_MSG_CHAN_OFF_HOLD, so a received 396 or 397 matches both names.
	 */
	public static final short OPAPI_MSG_MAKE_ANNUN_READY    = 396	;
	public static final short OPAPI_MSG_ANNUN_READY         = 397 ;

	public static final short OPAPI_MSG_WRITE_ANNUN_TEXT    = 292 ;

	/**
	 * ANNUN_REC 206 is declared before ANNUN_PLAY 205. Order has no effect here because these
	 * codes are literals rather than chained.
	 */
	public static final short OPAPI_MSG_ANNUN_REC           = 206  ;
	public static final short OPAPI_MSG_ANNUN_PLAY          = 205  ;
	public static final short OPAPI_MSG_ANNUN_SET_MSG       = 207  ;
	public static final short OPAPI_MSG_ANNUN_STOP          = 208  ;

	/**
	 * The value 398 is also the value of OPAPI_MSG_PLAY_LINE_INFO.
	 */
	public static final short OPAPI_MSG_ANNUN_STOPPED       =398	;


	/**
	 * Channel codes are 210, 211, 214 and 215. The gap values 212 and 213 belong to the dial list
	 * codes OPAPI_MSG_GETLIST and OPAPI_MSG_DLIST_GETFNAMES.
	 */
	public static final short OPAPI_MSG_CHAN_CALLTYPE       = 210  ;
	public static final short OPAPI_MSG_CHAN_DIAL           = 211  ;
	public static final short OPAPI_MSG_CHAN_HANGUP         = 214  ;
	public static final short OPAPI_MSG_CHAN_PLACE          = 215  ;


	public static final short OPAPI_MSG_LISTTRANSFER        = 268  ;
	public static final short OPAPI_MSG_CONF_TRANSFER       = 269  ;
 
	public static final short OPAPI_MSG_CONFERENCE          = 270  ;
	public static final short OPAPI_MSG_CHANNEL             = 271  ;

	public static final short OPAPI_MSG_GETOPER             = 272  ;
	public static final short OPAPI_MSG_OPER                = 273  ;

	public static final short OPAPI_MSG_GETSYSCFG           = 274  ;
	public static final short OPAPI_MSG_SYSCFG              = 275  ;

	public static final short OPAPI_MSG_STATUS              = 276 ;

	/**
	 * No constant in this class uses 278, which lies between GETCHANLIST 277 and SETOPER 279.
	 */
	public static final short OPAPI_MSG_GETCHANLIST         = 277  ;
	//		  Op to OP Message

	public static final short OPAPI_MSG_SETOPER             = 279  ;

	/**
	 * The value 291 is the MESSAGE code of DTMFEventInfo.
	 */
	public static final short OPAPI_MSG_DTMF_EVENTS         = 291 ;

	/**
	 * Same value, 292, as OPAPI_MSG_WRITE_ANNUN_TEXT; a switch over message codes cannot list both
	 * as separate cases.
	 */
	public static final short OPAPI_MSG_PAC_EVENT           = 292 ;

	/**
	 * Dial list codes are declared out of numeric order: GETLIST 212, DLIST_GETFNAMES 213,
	 * DLIST_LIST 216, DLIST_FNAMES 217, DLIST_DELETE 218 and DLIST_WRITE 220.
	 */
	public static final short OPAPI_MSG_DLIST_GETFNAMES     = 213;		
	public static final short OPAPI_MSG_DLIST_FNAMES        = 217;		
	public static final short OPAPI_MSG_GETLIST             = 212  ;
	public static final short OPAPI_MSG_DLIST_LIST          = 216  ;

	public static final short OPAPI_MSG_DLIST_WRITE         = 220  ;	
	/**
	 * The value 218 is the MESSAGE code of DeleteOnBridgeDialList.
	 */
	public static final short OPAPI_MSG_DLIST_DELETE        = 218  ;

	public static final short OPAPI_MSG_CREATELINK_RG       = 223  ;

	 /**
	  * The _501 codes take their own values, 224 to 229. They are separate numbers from
	  * OPAPI_MSG_CHAN_DIAL 211, OPAPI_MSG_CREATELINK_RG 223 and OPAPI_MSG_LISTTRANSFER 268.
	  */
	 public static final short OPAPI_MSG_CHAN_DIAL_501       = 224;// /* no url */
	 public static final short OPAPI_MSG_DLIST_GETLIST_501   = 225;// /* no url */
	 public static final short OPAPI_MSG_DLIST_LIST_501      = 226;// /* has url */
	 public static final short OPAPI_MSG_CREATELINK_501      = 227;// /* link to PAC that has no url */
	 public static final short OPAPI_MSG_GETSTATUS           = 228;// /* retrieve PAC status */
	 public static final short OPAPI_MSG_LISTTRANSFER_501    = 229;
	   

 /**
  * BLAST_DIAL 260 stays declared though deprecated; BLAST_STOP is 261 and BLAST_DIAL_501 262.
  */
 @Deprecated public static final short OPAPI_MSG_BLAST_DIAL          = 260  ;
    public static final short OPAPI_MSG_BLAST_STOP          = 261	;
    public static final short OPAPI_MSG_BLAST_DIAL_501      = 262     ;

	/**
	 * Conference codes form the unbroken run 230 to 234.
	 */
	public static final short OPAPI_MSG_CONF_ID             = 230  ;
	public static final short OPAPI_MSG_CONF_NAME           = 231  ;
	public static final short OPAPI_MSG_CONF_NOTE           = 232  ;
	public static final short OPAPI_MSG_CONF_SETOPT         = 233  ;
	public static final short OPAPI_MSG_CONFERENCE_COMMAND  = 234  ;


	/**
	 * Display codes form the unbroken run 240 to 250.
	 */
	public static final short OPAPI_MSG_DISP_ACS            = 240  ;

	public static final short OPAPI_MSG_DISP_ANSWER         = 241  ;
	public static final short OPAPI_MSG_DISP_CALLS          = 242  ;
	public static final short OPAPI_MSG_DISP_COMPNAMES      = 243  ;
	public static final short OPAPI_MSG_DISP_CONFIDS        = 244  ;
	public static final short OPAPI_MSG_DISP_CONFMINS       = 245  ;
	public static final short OPAPI_MSG_DISP_CONFS          = 246  ;
	public static final short OPAPI_MSG_DISP_LNCONNECT      = 247  ;
	public static final short OPAPI_MSG_DISP_OPER           = 248  ;
	public static final short OPAPI_MSG_DISP_STATS          = 249  ;
	public static final short OPAPI_MSG_DISP_TOTALTMS       = 250  ;


	/**
	 * File codes run 280 to 283, and OPAPI_MSG_CHAT below is 290.
	 */
	public static final short OPAPI_MSG_FILE        =  280 ;
	public static final short OPAPI_MSG_FILE_DIR    =  281 ;
	public static final short OPAPI_MSG_FILE_GETDIR =  282 ;
	public static final short OPAPI_MSG_FILE_GETFILE=  283 ;

	public static final short OPAPI_MSG_CHAT        =  290  ;

	/**
	 * Option codes run 294 to 301 without gaps.
	 */
	public static final short OPAPI_MSG_OPT_CONFACTSCREEN=294;
	public static final short OPAPI_MSG_OPT_LISTENHANGUP=  295;
	public static final short OPAPI_MSG_OPT_LISTENMUTE  =  296;
	public static final short OPAPI_MSG_OPT_LISTENRELEASE=297;
	public static final short OPAPI_MSG_OPT_LISTENSTART =  298;
	public static final short OPAPI_MSG_OPT_PRINTSTAT   =  299;
	public static final short OPAPI_MSG_OPT_SCAN        =  300;
	public static final short OPAPI_MSG_OPT_VIEWSTARTCONF= 301; 

	public static final short OPAPI_MSG_POLL_COMMAND =   310;

	/**
	 * Poll tag codes run 320 to 323, apart from the poll command at 310.
	 */
	public static final short OPAPI_MSG_POLLTAG_DIGIT      =320;
	public static final short OPAPI_MSG_POLLTAG_LOAD       =321;
	public static final short OPAPI_MSG_POLLTAG_REMOVE     =322;
	public static final short OPAPI_MSG_POLLTAG_WRITE      =323;

	/**
	 * Purge targets run 330 to 333, with the purge command at 334.
	 */
	public static final short OPAPI_MSG_PURGE_CALLS       = 330;
	public static final short OPAPI_MSG_PURGE_CONFMINUTES = 331;
	public static final short OPAPI_MSG_PURGE_DISCS       = 332;
	public static final short OPAPI_MSG_PURGE_TOTTIMES    = 333;

	public static final short OPAPI_MSG_PURGE_COMMAND     = 334;

	public static final short OPAPI_MSG_QA_CMD  = 340;
	public static final short OPAPI_MSG_QUEUECHG= 341;

	public static final short OPAPI_MSG_GET_DRP_CHANS_AVAILABLE = 350;
	public static final short OPAPI_MSG_DRP_CHANS_AVAILABLE = 351;

	/*----- setup system config commands -----*/

	public static final short OPAPI_MSG_SET_ACS    = 360;
	/**
	 * System configuration codes run 360 to 367, with OPAPI_MSG_SET_ACS at 360.
	 */
	public static final short OPAPI_MSG_SET_ANSWERCHANS      = 361;
	public static final short OPAPI_MSG_SET_NIGHTTIME        = 362;
	public static final short OPAPI_MSG_SET_DNIS_FILTER      = 363;
	public static final short OPAPI_MSG_SET_COMMAND          = 364;
	public static final short OPAPI_MSG_GET_CDR_LIST         = 365;
	public static final short OPAPI_MSG_CDR                  =366;
	public static final short OPAPI_MSG_NIGHTTIME   =  367;

	public static final short OPAPI_MSG_TRANSFER_LINKS     = 370;
	public static final short OPAPI_MSG_TRANSFER_CONF      = 371;

	/**
	 * Access codes run 380 to 395 without gaps. The next three values, 396 to 398, are shared with
	 * the annunciator ready and stopped codes.
	 */
	public static final short OPAPI_MSG_ACC_CHAN       =380;
	public static final short OPAPI_MSG_ACCESSED       =381;
	public static final short OPAPI_MSG_ACC_CALLTYPE   =382;
	public static final short OPAPI_MSG_ACC_CONAME     =383;
	public static final short OPAPI_MSG_ACC_DIAL        =384;
	public static final short OPAPI_MSG_ACC_DIRECTCONF  =385;
	public static final short OPAPI_MSG_ACC_FAULT       =386;
	public static final short OPAPI_MSG_ACC_FLASHHOOK   =387;
	public static final short OPAPI_MSG_ACC_GET_DLIST_FNAMES=388;
	public static final short OPAPI_MSG_ACC_GET_DIALLIST=389;
	public static final short OPAPI_MSG_ACC_HANGUP      =390;
	public static final short OPAPI_MSG_ACC_MODER       =391;
	public static final short OPAPI_MSG_ACC_MUTE        =392;
	public static final short OPAPI_MSG_ACC_NAME        =393;
	public static final short OPAPI_MSG_ACC_RELEASE     =394;
	public static final short OPAPI_MSG_ACC_VLL        = 395;

	public static final short OPAPI_MSG_CHAN_ON_HOLD  =	396;  
	public static final short OPAPI_MSG_CHAN_OFF_HOLD  =	397;  
	public static final short OPAPI_MSG_PLAY_LINE_INFO=	398;  



	public static final short OPAPI_MSG_ACC_CHAN_EX  =  399;
	 


	/**
	 * Call detail record codes run 400 to 406.
	 */
	public static final short OPAPI_MSG_GETCODRLIST =  400;
	public static final short OPAPI_MSG_CODRLIST     = 401;
	public static final short OPAPI_MSG_GETCODRCONF  = 402;
	public static final short OPAPI_MSG_CODRCONF  =  403;
	public static final short OPAPI_MSG_GETCONFRPT  =  404;
	public static final short OPAPI_MSG_DATACODR  =    405;
	public static final short OPAPI_MSG_DATACDR  =     406;

	/* ---------- Intercept Conferences ---------- */

	public static final short OPAPI_MSG_INTERCEPT_START   =420;
	public static final short OPAPI_MSG_INTERCEPT_END     =421;


	/**
	 * Sub-conference codes run 430 to 433, and the unattended conference and table codes continue
	 * to 437.
	 */
	public static final short OPAPI_MSG_SUBCONF_START   = 430;
	public static final short OPAPI_MSG_SUBCONF_ADD     = 431;
	public static final short OPAPI_MSG_SUBCONF_REMOVE  = 432;
	public static final short OPAPI_MSG_SUBCONF_END     = 433;

	public static final short OPAPI_MSG_OPEN_UNAT_CONF  = 434;
	public static final short OPAPI_MSG_OPEN_UNAT_CONF_RG  = 435;

	public static final short OPAPI_MSG_GETCBTABLE  = 436;
	public static final short OPAPI_MSG_GETRGTABLE  = 437;

public static final short OPAPI_MSG_SNR_RESULT  = 438;


/**
 * TEST and MAX are both 499. MAX is at least every other OPAPI_MSG code in this class, the highest
 * of which is SNR_RESULT at 438.
 */
public static final short OPAPI_MSG_TEST         =      499;
public static final short OPAPI_MSG_MAX          =      499;



	/*********************************************************************
	 * LENGTH DEFINITIONS
	 ********************************************************************/

	
	 public static final short MODAPI_MAX_SIGNIN        = 8  ;      /* Max length of signon/signin */
	 /**
	  * MODAPI_MAX_SIGNIN above is 8. DeleteOnBridgeDialList allocates 8 + 1 = 9 bytes for a dial
	  * list name from it.
	  */
	 public static final short MODAPI_MAX_PASSWORD      = 8  ;      /* Max length of password  */
	 public static final short MODAPI_MAX_LINENAME      = 20	 ;      /* Max length of CA_NAME   */
	 public static final short MODAPI_MAX_CONTACTNAME   = 20	 ;      /* Max length of contact name */
	 public static final short MODAPI_MAX_CONTACTTEL    = 20	 ;      /* Max length of contact telephone number */
	 public static final short MODAPI_MAX_COMPANY       = 20	 ;      /* Max length of company name */
	 public static final short MODAPI_MAX_TELNUM        = 40	 ;      /* Max length of telephone number */
	 /**
	  * A second telephone number limit of 256, beside the 40 of MODAPI_MAX_TELNUM; it needs a
	  * short because it does not fit in a byte.
	  */
	 public static final short MODAPI_MAX_TELNUM256     =256	 ;      /* Max length of telephone number */
	 public static final short MODAPI_MAX_CONFID        = 12;       /* Max length of conference ID */
	 public static final short MODAPI_MAX_CONFNAME      = 12	 ;      /* Max length of conference name */
	 public static final short MODAPI_MAX_GLOBALID      = 12	 ;      /* Max length of conference global unique ID (char)*/
	 public static final short MODAPI_MAX_AUX1          = 20	 ;      /* Max length of conference AUX1 field*/
	 public static final short MODAPI_MAX_AUX2          = 20	 ;      /* Max length of conference AUX2 field*/
	 public static final short MODAPI_MAX_CONFIRM       = 12	 ;      /* Max length of bridges used to confirm participation in a conference */
	 public static final short MODAPI_MAX_SECCODE       = 16  ;      /* Max length of secure code  */
	 public static final short MODAPI_MAX_PINCODE       = 16  ;      /* Max length of PIN code  */
	 public static final short MODAPI_MAX_BILLCODE      = 20	 ;      /* Max length of client comment */
	 public static final short MODAPI_MAX_FILENAME      = 8    ;    /* Max length of file name */
	 /**
	  * The value 64 sits beside the 8 of MODAPI_MAX_FILENAME.
	  */
	 public static final short MODAPI_MAX_FILENAME_502  = 64  ;     /* Max length of file name */
	 public static final short MODAPI_MAX_PRINT_FILE_NAME_SIZE= 80;	/* Max length of print file name */
	 public static final short MODAPI_MAX_DEVICE        = 8    ;    /* Max length of device type */
	 public static final short MODAPI_MAX_SYSTEM        = 19	 ;     /* Max length of system name */
	 public static final short MODAPI_MAX_IPADDR        = 32   ;    /* Max length of IP address */
	 public static final short MODAPI_MAX_STRING        =120	 ;     /* Max length of strings */
	 public static final short MODAPI_MAX_CALLTYPE      = 10  ;      /* Max length of calltype */
	 public static final short MODAPI_MAX_DNIS          = 16   ;    /* Max length of 50xx DNIS*/
	 public static final short MODAPI_MAX_UCRPFNUM      = 8   ;     /* Max length of UCRPF index identifiers */
	 public static final short MODAPI_MAX_NOTE          = 60   ;   /* Max length of NOTE field */
	 /**
	  * Defined from MODAPI_MAX_NOTE, so it is 60 and follows any change to that limit.
	  */
	 public static final short MODAPI_MAX_CHAT_STRING   = MODAPI_MAX_NOTE;   /* Max length of CHAT string */
	 public static final short MODAPI_MAX_CROSSREF      = 12   ;   /* Max length of crossreference field (char)*/
	 public static final short MODAPI_MAX_LINEAUX       = 60; /* Max length of line aux field (char)*/
	 public static final short MODAPI_MAX_AUXCODE       = 40;  /* Max length of aux code (char)*/
	 public static final short MODAPI_MAX_PORTGROUPNAME	= 16;
	 public static final short MODAPI_MAX_DIALLIST_CONFEREES	= 11;
	 /*********************************************************************
	 * MISC DEFINITIONS
	 ********************************************************************/
	 public static final int MODAPI_MAX_CONFLIST = 24; /* Max # returned in a CONFERENCELIST msg */

	 /**
	  * Status type values: 0x0100 is 256 and 0x0300 is 768.
	  */
	 public static final short OPAPI_STATUS_CONF   = 0x0100;
	public static final short OPAPI_STATUS_CHAN   =0x0300;

	/**
	 * Masks read unsigned values held in signed Java types. For example, (short)-1 & 0xFFFF gives
	 * 65535 and (byte)-1 & 0x00FF gives 255, and the int result keeps the value from turning
	 * negative.
	 */
	public static final int UNSIGNED_UINT2_BITMASK = 0xFFFF;
	public static final int UNSIGNED_UINT1_BITMASK = 0x00FF;

	/**
	 * Integer forms of boolean flags: 1 for true and 0 for false.
	 */
	public static final int INTEGER_TRUE = 1;
	public static final int INTEGER_FALSE = 0; 

	/**
	 * As an int, 0xFFFF is 65535, the same bit pattern as UNSIGNED_UINT2_BITMASK; narrowed to a
	 * short it would read as -1.
	 */
	public static final int DRP_CHAN_ANY = 0xFFFF;
	
	public static final int MODAPI_MAX_UNIQUE_PARTICIPANT_IDENTIFIER = 16;
	public static final int MODAPI_MAX_SECRET_PIN = 16;


	/**
	 * A charset name of the kind accepted by String.getBytes(String) and new String(byte[],
	 * String).
	 */
	public static final String SYSTEM_ENCODING = "UTF-8";

}
