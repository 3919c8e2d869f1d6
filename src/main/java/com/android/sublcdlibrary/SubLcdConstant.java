/*
 * Shared protocol constants, covering the screen size used when fitting images and the frame
 * marker bytes. They also hold the command codes carried in the header's second byte, the SPI
 * device node that is both written and read, and the uevent string the receiver service watches.
 */
package com.android.sublcdlibrary;

public class SubLcdConstant {
	public static final boolean DEBUG_SUBLCD = true;
	/**
	 * Target size for doBitmapToByte; sendText draws 800x480 and rotates it 90 degrees to match.
	 */
	public static final int DEFAULT_SUBLCD_WIDTH = 480;
	public static final int DEFAULT_SUBLCD_HEIGHT = 800;
	public static final int MAX_SUBLCD_TRANSFER_LEN = 4096;
	public static final int MAX_DATA_SEND_RETRY_TIMES = 5;
	public static final int MAX_DATA_READ_RETRY_TIMES = 500;
	public static final int MAX_DATA_SCAN_RETRY_TIMES= 30*1000;
	public static final int MAX_DATA_LOG_RETRY_TIMES= 3*1000;
	public static final int SUBLCD_DISPLAY_TEXT_SIZE = 25;
	
	/**
	 * First byte of every frame that doSendDataToSubLcd sends.
	 */
	public static final byte FLAG_SUBLCD_START = (byte) 0xAA;
	/**
	 * First byte a reply must carry for BaseSubLcd to parse its length and text.
	 */
	public static final byte FLAG_SUBLCD_RECEIVE_START = (byte) 0xA1;
	/**
	 * Last byte of every sent frame, after the two CRC bytes.
	 */
	public static final byte FLAG_SUBLCD_STOP = (byte) 0x0A;
	
	public static final int SERIAL_PORT_REPLY_PASS = 1;
	public static final int SERIAL_PORT_REPLY_FAIL = 0;
	
	public static final byte CMD_PROTOCOL_UPDATE = (byte)0X00;//更新程序
	/**
	 * Shares the value 0x81 with CMD_PROTOCOL_VERSION, so frames built with either are identical.
	 */
	public static final byte CMD_SUBLCD_TEST_VERSION = (byte)0x81;//test触控版时用
	public static final byte CMD_PROTOCOL_BMP_DISPLAY = (byte)0x21;//显示一张图片
	public static final byte CMD_PROTOCOL_START_SCAN = (byte)0x31;//打开扫描器
	public static final byte CMD_PROTOCAL_STOP_SCAN = (byte)0x32;//关闭扫描器
	public static final byte CMD_PROTOCOL_OPEN_TAX = (byte)0x41;//打开开税盒
	public static final byte CMD_PROTOCOL_CLOSE_TAX = (byte)0x42;//关闭开税盒
	public static final byte CMD_PROTOCOL_FILE_NAME = (byte)0x60;//下传文件名
	public static final byte CMD_PROTOCOL_TEST = (byte)0x71;//芯片开始的第一次通讯
	public static final byte CMD_PROTOCOL_VERSION = (byte)0x81;//取出程序的版本号
	public static final byte CMD_PROTOCOL_BACKLIGHT = (byte)0x91;//控制背光
	public static final byte CMD_PROTOCOL_HEARTBEAT = (byte)0x92;//心跳机制
	public static final byte CMD_PROTOCOL_SUSPEND = (byte)0x93;//休眠
	public static final byte CMD_SUBLCD_LOG = (byte)0x94;//从机向主机发送日志
	public static final byte CMD_SUBLCD_LOGO = (byte)0x95;//获取Logo状态
	public static final byte CMD_PROTOCOL_DEFAULT = (byte)0XFF;

	public static final String SPI_PATH = "/dev/ak_spi2.0";
	/**
	 * Used both as the observer match string and as the key read from each uevent.
	 */
	public static final String EVENT_PATH = "AK_SPI_RX";
}
