/*
 * Holds the shared numeric codes and string labels that the rest of the program compares against;
 * there are no methods or state, only public static final values. The int values form several
 * separate groups: command codes, option bit flags, encryption and key-size flags, file type and
 * attribute codes, media request codes and error codes. The numbers repeat across groups, so a
 * value only has meaning together with the group it is read as. The strings are fixed labels for
 * media kinds, playback states and a status result.
 */
package com.ralsadex.familycloud.privateCommunicationProtocol;

public class IpMessageConst {

    /**
     * The port is decimal 6544, unlike most constants below, which are written in hex.
     */
    public static final int PORT = 6544;

    public static final int VERSION = 1;

    /**
     * Every command code from here to IPMSG_ANSPUBKEY is below 0x100, and the option flags start
     * at 0x100. So an option can be ORed onto a command without clashing: IPMSG_SENDMSG |
     * IPMSG_SENDCHECKOPT is 0x120, and masking with 0xFF gives back 0x20.
     */
    public static final int IPMSG_NOOPERATION = 0x00000000;

    public static final int IPMSG_BR_ENTRY = 0x00000001;

    public static final int IPMSG_BR_EXIT = 0x00000002;

    public static final int IPMSG_ANSENTRY = 0x00000003;

    public static final int IPMSG_BR_ABSENCE = 0x00000004;

    public static final int IPMSG_BR_ISGETLIST = 0x00000010;

    public static final int IPMSG_OKGETLIST = 0x00000011;

    public static final int IPMSG_GETLIST = 0x00000012;

    public static final int IPMSG_ANSLIST = 0x00000013;

    public static final int IPMSG_BR_ISGETLIST2 = 0x00000018;

    public static final int IPMSG_SENDMSG = 0x00000020;

    public static final int IPMSG_RECVMSG = 0x00000021;

    public static final int IPMSG_READMSG = 0x00000030;

    public static final int IPMSG_DELMSG = 0x00000031;

    public static final int IPMSG_ANSREADMSG = 0x00000032;

    public static final int IPMSG_GETINFO = 0x00000040;

    public static final int IPMSG_SENDINFO = 0x00000041;

    public static final int IPMSG_GETABSENCEINFO = 0x00000050;

    public static final int IPMSG_SENDABSENCEINFO = 0x00000051;

    public static final int IPMSG_GETFILEDATA = 0x00000060;

    public static final int IPMSG_RELEASEFILES = 0x00000061;

    public static final int IPMSG_GETDIRFILES = 0x00000062;

    public static final int IPMSG_GETPUBKEY = 0x00000072;

    public static final int IPMSG_ANSPUBKEY = 0x00000073;

    /**
     * IPMSG_ABSENCEOPT and IPMSG_SENDCHECKOPT both equal 0x100, and IPMSG_SERVEROPT and
     * IPMSG_SECRETOPT both equal 0x200, so a bit test alone cannot tell the members of either pair
     * apart.
     */
    public static final int IPMSG_ABSENCEOPT = 0x00000100;

    public static final int IPMSG_SERVEROPT = 0x00000200;

    public static final int IPMSG_SENDCHECKOPT = 0x00000100;

    public static final int IPMSG_SECRETOPT = 0x00000200;

    public static final int IPMSG_BROADCASTOPT = 0x00000400;

    public static final int IPMSG_MULTICASTOPT = 0x00000800;

    public static final int IPMSG_NOPOPUPOPT = 0x00001000;

    public static final int IPMSG_AUTORETOPT = 0x00002000;

    public static final int IPMSG_RETRYOPT = 0x00004000;

    public static final int IPMSG_PASSWORDOPT = 0x00008000;

    public static final int IPMSG_DIALUPOPT = 0x00010000;

    public static final int IPMSG_NOLOGOPT = 0x00020000;

    public static final int IPMSG_NEWMUTIOPT = 0x00040000;

    public static final int IPMSG_NOADDLISTOPT = 0x00080000;

    public static final int IPMSG_READCHECKOPT = 0x00100000;

    /**
     * The cipher flags reuse bits already taken by option flags; for example IPMSG_RC2_40 equals
     * IPMSG_NOPOPUPOPT at 0x1000. They must be kept in an int separate from any word that carries
     * options.
     */
    public static final int IPMSG_RC2_40 = 0x00001000;

    public static final int IPMSG_BLOWFISH_128 = 0x00020000;

    public static final int IPMSG_RC2_128 = 0x00004000;

    public static final int IPMSG_RC2_256 = 0x00008000;

    public static final int IPMSG_BLOWFISH_256 = 0x00040000;

    /**
     * The RSA key-size values are single low bits, 1, 2 and 4. They equal IPMSG_BR_ENTRY and
     * IPMSG_BR_EXIT and overlap bit 2 of IPMSG_BR_ABSENCE, so they also need their own int.
     */
    public static final int IPMSG_RSA_512 = 0x00000001;

    public static final int IPMSG_RSA_1024 = 0x00000002;

    public static final int IPMSG_RSA_2048 = 0x00000004;

    public static final int IPMSG_SIGN_MD5 = 0x10000000;

    /**
     * These file type codes are whole values, not bits, and run from 1 to 7 plus 0x10. Compare
     * them with equality, not with a bitwise AND.
     */
    public static final int IPMSG_FILE_REGULAR = 0x00000001;

    public static final int IPMSG_FILE_DIR = 0x00000002;

    public static final int IPMSG_FILE_RETPARENT = 0x00000003;

    public static final int IPMSG_FILE_SYMLINK = 0x00000004;

    public static final int IPMSG_FILE_CDEV = 0x00000005;

    public static final int IPMSG_FILE_BDEV = 0x00000006;

    public static final int IPMSG_FILE_FIFO = 0x00000007;

    public static final int IPMSG_FILE_RESFORK = 0x00000010;

    /**
     * The attribute keys start again at 1 and so share values with the file type codes above;
     * IPMSG_FILE_UID and IPMSG_FILE_REGULAR are both 1.
     */
    public static final int IPMSG_FILE_UID = 0x00000001;

    public static final int IPMSG_FILE_USERNAME = 0x00000002;

    public static final int IPMSG_FILE_GID = 0x00000003;

    public static final int IPMSG_FILE_GROUPNAME = 0x00000004;

    public static final int IPMSG_FILE_PERM = 0x00000010;

    public static final int IPMSG_FILE_MAJORNO = 0x00000011;

    public static final int IPMSG_FILE_MINORNO = 0x00000012;

    public static final int IPMSG_FILE_CTIME = 0x00000013;

    public static final int IPMSG_FILE_MTIME = 0x00000014;

    public static final int IPMSG_FILE_ATIME = 0x00000015;

    public static final int IPMSG_FILE_CREATETIME = 0x00000016;

    public static final int IPMSG_FILE_CREATOR = 0x00000020;

    public static final int IPMSG_FILE_FILETYPE = 0x00000021;

    public static final int IPMSG_FILE_FINDERINFO = 0x00000022;

    public static final int IPMSG_FILE_ACL = 0x00000030;

    public static final int IPMSG_FILE_ALIASFNAME = 0x00000040;

    public static final int IPMSG_FILE_UNICODEFNAME = 0x00000041;

    /**
     * The file attribute flags are single bits from 0x100 up, above every file type code. That
     * leaves them free to be ORed onto a type code.
     */
    public static final int IPMSG_FILE_RONLYOPT = 0x00000100;

    public static final int IPMSG_FILE_HIDDENOPT = 0x00001000;

    public static final int IPMSG_FILE_EXHIDDENOPT = 0x00002000;

    public static final int IPMSG_FILE_ARCHIVEOPT = 0x00004000;

    public static final int IPMSG_FILE_SYSTEMOPT = 0x00008000;

    public static final int IPMSG_FILEATTACHOPT = 0x00200000;

    public static final int IPMSG_ENCRYPTOPT = 0x00400000;

    /**
     * Works out to 0x00100000 | 0x00000200 = 0x00100200, the read-check bit and the secret bit set
     * together.
     */
    public static final int IPMSG_SECRETEXOPT = (IPMSG_READCHECKOPT | IPMSG_SECRETOPT);

    public static final String MEDIA_TYPE_AUDIO = "Audio";

    public static final String MEDIA_TYPE_VIDEO = "Video";

    public static final String MEDIA_TYPE_IMAGE = "Image";

    public static final String MEDIA_STATE_PLAYER_EXIT = "PLAYER_EXIT";

    public static final String MEDIA_STATE_PLAYING = "PLAYING";

    public static final String MEDIA_STATE_STOPPED = "STOPPED";

    public static final String MEDIA_STATE_TRANSITIONING = "TRANSITIONING";

    public static final String MEDIA_STATE_PAUSED_PLAYBACK = "PAUSED_PLAYBACK";

    public static final String MEDIA_STATUS_ERROR_OCCURRED = "ERROR_OCCURRED";

    public static final String MEDIA_STATUS_OK = "OK";

    /**
     * The load-state family (0x19F, 0x29F, 0x39F, 0x49F) shares the low byte 0x9F and differs only
     * in the 0x100 multiples. Masking any of them with 0xFF gives 0x9F, so they must be compared
     * in full.
     */
    public static final int MEDIA_LoadState = 0x0000029F;

    public static final int MEDIA_stop = 0x00000081;

    public static final int MEDIA_seek = 0x00000084;

    public static final int MEDIA_preparePlay = 0x00000085;

    public static final int MEDIA_play = 0x00000086;

    public static final int MEDIA_pause = 0x00000087;

    /**
     * GET_DURATION (1) and GET_PLAYPOSTION (2) are small values that match IPMSG_BR_ENTRY and
     * IPMSG_BR_EXIT. They only mean something where a media request is expected.
     */
    public static final int GET_DURATION = 0x00000001;

    public static final int MEDIA_getSupportedMediaType = 0x00000089;

    public static final int MEDIA_getPlayStatus = 0x0000008A;

    public static final int ISONLINE = 0x00000096;

    public static final int MEDIA_LoadEnd = 0x0000039F;

    public static final int MEDIA_getLoadProcess = 0x0000049F;

   public static final int MEDIA_setLoadProcess = 0x0000019F;

    public static final int MEDIA_setPlayStatus = 0x00000090;

    public static final int MEDIA_getPrintDeviceState = 0x000000A0;

    public static final int MEDIA_setPrintDeviceState = 0x000000A1;

    public static final int MEDIA_getPrintDeviceNames = 0x000000A2;

    public static final int MEDIA_setPrintDeviceNames = 0x000000A3;

    public static final int MEDIA_startPrint = 0x000000A4;

    public static final int LOAD = 0x0000009E;

    public static final int PLAY_INDEX = 0x000000AF;

    /**
     * Hex 0x1F2F is decimal 7983, a different port from PORT.
     */
    public static final int HTTPSERVER_PORT = 0x00001F2F;

    public static final int MEDIA_getMute = 0x0000008C;

    /**
     * The media get and set codes sit between 0x81 and 0xAF, above the highest command code in
     * this class, 0x73, so the two ranges do not overlap.
     */
    public static final int MEDIA_getPlayState = 0x0000008B;

    public static final int MEDIA_setPlayState = 0x00000091;

    public static final int MEDIA_getVolume = 0x00000088;

    public static final int MEDIA_setVolume = 0x00000082;

    public static final int MEDIA_setMute = 0x00000083;

    public static final int MEDIA_getCurPlayPosition = 0x0000008E;

    public static final int MEDIA_setCurPlayPosition = 0x00000093;

    public static final int MEDIA_setMediaDuration = 0x00000092;

    public static final int MEDIA_getMediaDuration = 0x0000008D;

    public static final int MEDIA_getCurrentTransportActions = 0x0000008F;

    public static final int MEDIA_setCurrentTransportActions = 0x00000094;

    /**
     * Sets bit 28, the same bit as IPMSG_SIGN_MD5, plus 0x80 in the low byte.
     */
    public static final int MEDIA_closeRemote = 0x10000080;

    public static final int MEDIA_sendPhotoListPlay = 0x00000098;

    public static final int MEDIA_sendMusicListPlay = 0x00000099;

    public static final int MEDIA_sendVideoListPlay = 0x0000009A;

    public static final int GET_PLAYPOSTION = 2;

    /**
     * The error codes are a separate set of plain values from 1 to 8. They share numbers with
     * command and flag values and should not be mixed with those.
     */
    public static final int IPMSG_IP_ERROR = 1;

    public static final int IPMSG_SOCKET_ERROR = 2;

    public static final int IPMSG_PORT_ERROR = 3;

    public static final int IPMSG_GET_LOCAL_IP_ERROR = 4;

    public static final int IPMSG_GET_UDP_DATA_ERROR = 5;

    public static final int IPMSG_DATA_IS_NULL_ERROR = 6;

    public static final int IPMSG_SEND_UDP_DATA_ERROR = 7;

    public static final int IPMSG_DECODE_ERROR = 8;
}
