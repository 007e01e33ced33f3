package com.quadeto.hidextlib;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Hashtable;

/***
 * Quadeto Controller
 *<pre>
 *<b>Error codes:</b>
 *	<b>0</b> : Success
 *	<b>-1</b> : USB Manager not initialized
 *	<b>-2</b> : null instance received
 *	<b>-3</b> : Device already detached
 *	<b>-4</b> : Device not Initialized
 *	<b>-5</b> : Invalid device ID
 *	<b>-78</b> : Value Out of Bound
 *	<b>-79</b> : No Device Permission
 *	<b>-81</b> : Error in HID communication
 *	<b>-82</b> : Error in UVC
 *	<b>-88</b> : USBManager failed to Open Device
 *	<b>-89</b> : Device Permission Already Granted
 *	<b>-90</b> : USB Service Error
 *</pre>
 ***/

public class HIDEXT
{

	/**
	 * USB Device VID, PID	value of Quadeto Device
	 */
	private static final int QUADETO_DEVICE_VENDOR_ID = 0x2560;
	private static final int QUADETO_DEVICE_PRODUCT_ID = 0xC130;
	private static final String TAG = "Quadeto";
	private static final String ACTION_USB_PERMISSION = "com.quadeto.USB_DEVICE_PERMISSION";
	static Integer deviceID = 0;
	static UsbDevice usbhandle = null;
	static int DeviceAvalable = 0;
	static volatile int blockframe = 1;
	static int detachcall = 0;
	// Special effect values used by the device
	private static final int BW = 4;
	private static final int GREY = 7;
	private static final int NEGATIVE = 8;
	private static final int NORMAL = 1;
	private static final int SKETCH = 16;

	// Denoise Range of Values
	private static final int DENOISE_VALUE_MIN = 0;
	private static final int DENOISE_VALUE_MAX = 15;

	// Range of user Special Effect values
	private static final int SPECIAL_VALUE_MIN = 1;
	private static final int SPECIAL_VALUE_MAX = 5;

	/**
	 * Public switch for the Java-side debug logging done by debugLog.
	 */
	public static boolean debugLogMode = false;
	private static Integer openedDeviceID = 0, openedUVC = 0;
	private static Hashtable<Integer, UsbDevice> deviceHashTable = new Hashtable<>();
	private static volatile boolean running; // used in frame threading.
	private static Context mAppContext;
	private static UsbManager mUsbManager;
	private static boolean isUSBManagerInitialized = false;
	private static DeviceListener mDeviceListener;
	private static FrameListener mFrameListener;
	private static DEVICE_STATE mDeviceState = DEVICE_STATE.NO_STATE;
	private static Thread mFrameListenerThread = null;
	private static UsbDeviceConnection hidConnection, uvcConnection;

	private static final int SUCCESS = 0;
	private static final int ERR_CODE_USB_MANAGER_UNINITIALIZED = -1;
	private static final int ERR_CODE_NULL_INSTANCE = -2;
	private static final int ERR_CODE_DEVICE_DETACHED = -3;
	private static final int ERR_CODE_DEVICE_NOT_INITIALIZED = -4;
	private static final int ERR_CODE_INVALID_DEVICE_ID = -5;
	private static final int ERR_CODE_VAL_OUT_OF_BOUND = -78;
	private static final int ERR_CODE_NO_DEVICE_PERMISSION = -79;
	private static final int ERR_CODE_NATIVE_HID = -81;
	private static final int ERR_CODE_NATIVE_UVC = -82;
	private static final int ERR_CODE_DEVICE_OPEN_FAILED = -88;
	private static final int ERR_CODE_PERMISSION_GRANTED = -89;
	private static final int ERR_CODE_USB_SERVICE = -90;

	private static final String ERR_MSG_USB_MANAGER_UNINITIALIZED = "USB Manager not initialized";
	private static final String ERR_MSG_NULL_INSTANCE = "null instance received";
	private static final String ERR_MSG_DEVICE_DETACHED = "Device already detached";
	private static final String ERR_MSG_DEVICE_NOT_INITIALIZED = "Device not Initialized";
	private static final String ERR_MSG_INVALID_DEVICE_ID = "Invalid device ID";
	private static final String ERR_MSG_VAL_OUT_OF_BOUND = "Value Out of Bound";
	private static final String ERR_MSG_NO_DEVICE_PERMISSION = "No Device Permission";
	private static final String ERR_MSG_NATIVE_HID = "Error in HID communication";
	private static final String ERR_MSG_DEVICE_OPEN_FAILED = "USBManager failed to Open Device";
	private static final String ERR_MSG_PERMISSION_GRANTED = "Device permission granted already";
	private static final String ERR_MSG_USB_SERVICE = "USB Service Error";
	private static final String ERR_MSG_DEVICE_LISTENER_UNIMPLEMENTED ="Device Listener Interface unimplemented";

	static
	{
		System.loadLibrary("hidext");
	}

	public static native int Set_NativeLog(boolean EnableMode);

	/**
	 * @param context Application context
	 * @return <b>Success :</b> 0 <br>
	 * <b>Failure :</b>
	 * <b>-2:</b>Null context received <br>
	 * <b>-90:</b>Cannot get instance of USB Service <br>
	 * <b>-5:</b> Quadeto Device Not Detected
	 * 		 
	 */
	public static int Initialize_USBManager(Context context)
	{
		int iRetVal = SUCCESS;

		debugLog("Initialize_USBManager Invoked");
		if (null == context)
		{
			iRetVal = ERR_CODE_NULL_INSTANCE;
			debugLog(ERR_MSG_NULL_INSTANCE);
			return iRetVal;
		}

		mAppContext = context;

		mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

		if (null == mUsbManager)
		{
			iRetVal = ERR_CODE_USB_SERVICE;
			debugLog(ERR_MSG_USB_SERVICE);
			return iRetVal;
		}

		// Register to receive Device attached and detached events
		IntentFilter attachedFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		mAppContext.registerReceiver(deviceAttachedReceiver, attachedFilter);
		IntentFilter detachedFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
		mAppContext.registerReceiver(deviceDetachedReceiver, detachedFilter);
		// Register to receive permission request.
		mAppContext.registerReceiver(devicePermissionReceiver, new IntentFilter(ACTION_USB_PERMISSION));

		// Traverse all available USB devices (if any) already attached to the host at initialization time
		for (UsbDevice mDevice : mUsbManager.getDeviceList().values())
		{
			deviceAttachDetachHandler(mDevice, DeviceEvents.DEVICE_ATTACHED);
		}

		// usbhandle is set only by the scan above for a matching device. Without one, this returns
		// -5 with the receivers unregistered again and the initialized flag still false.
		if (null == usbhandle)
		{
			mAppContext.unregisterReceiver(deviceAttachedReceiver);
			mAppContext.unregisterReceiver(deviceDetachedReceiver);
			mAppContext.unregisterReceiver(devicePermissionReceiver);
			iRetVal = ERR_CODE_INVALID_DEVICE_ID;
			return iRetVal;
		}

		// This flag must be set before the two registration calls, because Reg_DeviceListener_CB
		// refuses to run while it is false.
		isUSBManagerInitialized = true;

		// The context is cast to both listener interfaces, so it must implement DeviceListener and
		// FrameListener. Otherwise the cast throws ClassCastException.
		iRetVal = Reg_DeviceListener_CB((DeviceListener) context);
		if (0 != iRetVal)
			return iRetVal;

		iRetVal = Reg_GetFrame_CB((FrameListener) context);
		if (0 != iRetVal)
			return iRetVal;

		// During the scan above, the handler's own Set_DevicePermission call returned -1 because
		// the flag was still false, so permission is requested here. Permission already held (-89)
		// is a success for Initialize_USBManager.
		iRetVal = Set_DevicePermission();
		if (ERR_CODE_PERMISSION_GRANTED == iRetVal)
			iRetVal = SUCCESS;

		return iRetVal;
	}

	/**
	 * To Register DeviceLister callback.
	 *
	 * @param deviceListener DeviceListener
	 * @return <b>Success :</b> 0 <br>
	 * <b>Failure :</b>
	 * <b>-2:</b> Null device listener received <br>
	 * <b>-1:</b> USB Manager not Initialized
	 */
	@SuppressWarnings("SameReturnValue")
    public static int Reg_DeviceListener_CB(DeviceListener deviceListener)
	{
		int retVal = SUCCESS;
		debugLog("Reg_DeviceListener_CB Invoked");
		if (!isUSBManagerInitialized)
		{
			retVal = ERR_CODE_USB_MANAGER_UNINITIALIZED;
			debugLog(ERR_MSG_USB_MANAGER_UNINITIALIZED);
			return retVal;
		}
		if (null == deviceListener)
		{
			retVal = ERR_CODE_NULL_INSTANCE;
			debugLog(ERR_MSG_NULL_INSTANCE);
			return retVal;
		}
		mDeviceListener = deviceListener;
		return retVal;
	}

	/**
	 * To get permission for the connected devices
	 *
	 * @return <b>Success :</b> 0 <br>
	 * <b>Failure :</b>
	 * <b>-3:</b> Device already Detached <br>
	 * <b>-89:</b> Device Permission Already Granted <br>
     * <b>-1:</b> USB Manager not Initialized
	 */
	@SuppressWarnings("SameReturnValue")
    public static int Set_DevicePermission()
	{
		int iRetVal = SUCCESS;

		debugLog("Set_DevicePermission Invoked");

		if (!isUSBManagerInitialized)
		{
			iRetVal = ERR_CODE_USB_MANAGER_UNINITIALIZED;
			debugLog(ERR_MSG_USB_MANAGER_UNINITIALIZED);
			return iRetVal;
		}

		if (!checkDeviceAvailability())
		{
			iRetVal = ERR_CODE_DEVICE_DETACHED;
			debugLog(ERR_MSG_DEVICE_DETACHED);
			return iRetVal;
		}

		if (hasPermission())
		{
			iRetVal = ERR_CODE_PERMISSION_GRANTED;
			debugLog(ERR_MSG_PERMISSION_GRANTED);
			return iRetVal;
		}

		// The user's answer arrives later through devicePermissionReceiver, not as this method's
		// return value.
		PendingIntent permissionIntent = PendingIntent.getBroadcast(mAppContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
		mUsbManager.requestPermission(usbhandle, permissionIntent);

		return iRetVal;
	}

	/**
	 * To check permission for the device/devices.
	 *
	 * @return boolean
	 */
	private static boolean hasPermission()
	{
		boolean hasPermission = false;
		if (mUsbManager != null)
		{
			hasPermission = mUsbManager.hasPermission(usbhandle);
		}

		return hasPermission;
	}

	/**
	 * To Get permission status for the device/devices.
	 *
	 * @param permissionStatus Boolean
	 * @return <b>Success :</b> 0 <br>
	 * <b>Failure :</b>
	 * <b>-3:</b> Device already Detached <br>
	 * <b>-2:</b> empty instance received <br>
	 * <b>-1:</b> USB Manager not Initialized
	 */
	@SuppressWarnings("UnusedReturnValue")
    public static int Get_DevicePermission_Status(Boolean[] permissionStatus)
	{
		int iRetVal = SUCCESS;

		debugLog("Get_DevicePermission_Status Invoked");

		if (!isUSBManagerInitialized)
		{
			iRetVal = ERR_CODE_USB_MANAGER_UNINITIALIZED;
			debugLog(ERR_MSG_USB_MANAGER_UNINITIALIZED);
			return iRetVal;
		}

		if (!checkDeviceAvailability())
		{
			iRetVal = ERR_CODE_DEVICE_DETACHED;
			debugLog(ERR_MSG_DEVICE_DETACHED);
			return iRetVal;
		}
		if (null == permissionStatus)
		{
			iRetVal = ERR_CODE_NULL_INSTANCE;
			debugLog(ERR_MSG_NULL_INSTANCE);
			return iRetVal;
		}

		permissionStatus[0] = hasPermission();

		return iRetVal;
	}


	/**
	 * Initialize the UVC device
	 *
	 * @return <b>Success :</b> 0 <br>
	 * <b>Failure :</b>
	 * <b>-79:</b> App Doest have a permission to access the device <br>
	 * <b>-3:</b> Device already detached <br>
	 * <b>-88:</b> Unable to open UVC device. <br>
	 * <b>-1:</b> USB Manager not Initialized
	 */
	@SuppressWarnings("UnusedReturnValue")
    public static int InitUVC()
	{
		int iRetVal = SUCCESS;
		debugLog("Initialize_uvcDevice Invoked");

		if (!isUSBManagerInitialized)
		{
			iRetVal = ERR_CODE_USB_MANAGER_UNINITIALIZED;
			debugLog(ERR_MSG_USB_MANAGER_UNINITIALIZED);
			return iRetVal;
		}

		if (!checkDeviceAvailability())
		{
			iRetVal = ERR_CODE_DEVICE_DETACHED;
			debugLog(ERR_MSG_DEVICE_DETACHED);
			return iRetVal;
		}
		if (!hasPermission())
		{
			iRetVal = ERR_CODE_NO_DEVICE_PERMISSION;
			debugLog(ERR_MSG_NO_DEVICE_PERMISSION);
			return iRetVal;
		}

		// 0 in openedUVC means not open. A second call while open does nothing and returns 0.
		if (0 == openedUVC)
		{
			UsbDevice mDevice = usbhandle;
			String devFileName = mDevice.getDeviceName();
			debugLog("devFileName :" + devFileName);
			Log.d(TAG, "devFileName :" + devFileName);

			UsbDeviceConnection mDeviceConnection = mUsbManager.openDevice(mDevice);
			int devFileDescriptor = mDeviceConnection.getFileDescriptor();

			if (-1 == devFileDescriptor)
			{
				mDeviceConnection.close();
				iRetVal = ERR_CODE_DEVICE_OPEN_FAILED;
				debugLog(ERR_MSG_DEVICE_OPEN_FAILED);
				return iRetVal;
			}
			if (nativeOpenUVC(QUADETO_DEVICE_VENDOR_ID, QUADETO_DEVICE_PRODUCT_ID, devFileDescriptor, devFileName) < 0)
			{
				mDeviceConnection.close();
				iRetVal = ERR_CODE_DEVICE_OPEN_FAILED;
				debugLog("Unable to Open Device inside Native UVC");
				return iRetVal;
			}
			// The frame thread starts only after the native UVC open succeeds.
			startFrameListenerThread();
			openedUVC = deviceID;
			uvcConnection = mDeviceConnection;
		}
		return iRetVal;
	}

	/**
	 * Open the Device to communicate to the device.
	 *
	 * @return <b>Success :</b> 0 <br>
	 * <b>Failure :</b>
	 * <b>-88:</b> Unable to open Quadeto. <br>
	 * <b>-81:</b> Operation did not complete successfully in Device <br>
	 * <b>-101:</b> No device handle
	 */
	@SuppressWarnings("UnusedReturnValue")
    public static int InitHID()
	{
		int iRetVal = SUCCESS;

		debugLog("Initialize_Device Invoked");
		if (0 == openedDeviceID)
		{
			UsbDevice mDevice = usbhandle;
			if(mDevice == null){
				// -101 is not one of the documented error codes above.
				return -101;
			}
			String devFileName = mDevice.getDeviceName();
			debugLog("devFileName :" + devFileName);
			Log.d(TAG, "devFileName :" + devFileName);

			UsbDeviceConnection mDeviceConnection = mUsbManager.openDevice(mDevice);
			int devFileDescriptor = mDeviceConnection.getFileDescriptor();

			if (-1 == devFileDescriptor)
			{
				mDeviceConnection.close();
				iRetVal = ERR_CODE_DEVICE_OPEN_FAILED;
				debugLog("ERR_MSG_DEVICE_OPEN_FAILED=" + ERR_MSG_DEVICE_OPEN_FAILED);
				return iRetVal;
			}
			if (nativeOpenDevice(QUADETO_DEVICE_VENDOR_ID, QUADETO_DEVICE_PRODUCT_ID, devFileDescriptor, devFileName) < 0)
			{
				mDeviceConnection.close();
				iRetVal = ERR_CODE_DEVICE_OPEN_FAILED;
				debugLog("Unable to Open Device inside Native");
				return iRetVal;
			}
			// The handle counts as opened only after the device acknowledges SET_AUTHENTICATION.
			// Element 0 of a nativeHID result is 1 on success.
			int[] retArray = nativeHID(HIDCommands.SET_AUTHENTICATION.ordinal());

			if (1 != retArray[0])
			{
				nativeCloseDevice();
				mDeviceConnection.close();
				iRetVal = ERR_CODE_NATIVE_HID;
				debugLog("ERR_MSG_NATIVE_HID=" + ERR_MSG_NATIVE_HID);
				return iRetVal;
			}

			openedDeviceID = deviceID;
			hidConnection = mDeviceConnection;
		}
		return iRetVal;
	}

	/**
	 * Check for openedDeviceID , Device Permission and Device Available
	 *
	 * @return <b>Success :</b> 0 <br>
	 * <b>Failure :</b>
	 * <b>-3:</b> Device already detached <br>
	 * <b>-1:</b> USB Manager not Initialized <br>
	 * <b>-4:</b> Device not Initialized properly. <br>
	 * <b>-79:</b> App Doest have a permission to access the device <br>
	 */
	private static int checkDeviceOpenStatus()
	{
		int iRetVal = SUCCESS;

		if (null == usbhandle)
		{
			return ERR_CODE_USB_MANAGER_UNINITIALIZED;
		}
		// The handle is rejected here only when both IDs differ.
		if ((QUADETO_DEVICE_VENDOR_ID != usbhandle.getVendorId()) && (QUADETO_DEVICE_PRODUCT_ID != usbhandle.getProductId()))
		{
			return ERR_CODE_USB_MANAGER_UNINITIALIZED;
		}
		if (!isUSBManagerInitialized)
		{
			iRetVal = ERR_CODE_USB_MANAGER_UNINITIALIZED;
			debugLog(ERR_MSG_USB_MANAGER_UNINITIALIZED);
			return iRetVal;
		}

		if (!checkDeviceAvailability())
		{
			iRetVal = ERR_CODE_DEVICE_DETACHED;
			debugLog(ERR_MSG_DEVICE_DETACHED);
			return iRetVal;
		}

		// detachcall is 1 only while a detach is being handled. The device is gone then, so the
		// permission check is skipped to let DeInitHID get through this gate.
		if (0 == detachcall)
		{
			if (!hasPermission())
			{
				iRetVal = ERR_CODE_NO_DEVICE_PERMISSION;
				debugLog(ERR_MSG_NO_DEVICE_PERMISSION);
				return iRetVal;
			}
		}
		// openedDeviceID only matches deviceID after InitHID has finished, including the
		// authentication command, so every getter and setter gated here needs InitHID first.
		if (!openedDeviceID.equals(deviceID))
		{
			iRetVal = ERR_CODE_DEVICE_NOT_INITIALIZED;
			debugLog(ERR_MSG_DEVICE_NOT_INITIALIZED);
			return iRetVal;
		}
		return iRetVal;
	}

	private static void stopFrameListener()
	{
		if (null != mFrameListenerThread)
		{
			// Clearing running ends the loop at its next check. The interrupt alone does not end
			// it, since the loop never tests its interrupted status. The join waits for that end,
			// unless the frame listener itself made this call.
			running = false;
			mFrameListenerThread.interrupt();
			try
			{
				if (Thread.currentThread() != mFrameListenerThread)
					mFrameListenerThread.join();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			mFrameListenerThread = null;
		}
	}

	/**
	 * To Get value of the Denoise
	 *
	 * @param DenoiseInt int[]
	 * @return <b>Success :</b> 0 <br>
	 * <b>Failure :</b>
	 * <b>-2:</b> Null device context received <br>
	 * <b>-81:</b> Operation did not complete successfully in Device <br>
	 */
	public static int GetDenoise(int[] DenoiseInt)
	{
		int iRetVal = SUCCESS;

		debugLog("Get_Denoise_Value Invoked");
		iRetVal = checkDeviceOpenStatus();
		if (0 != iRetVal)
			return iRetVal;

		if (null == DenoiseInt)
		{
			iRetVal = ERR_CODE_NULL_INSTANCE;
			debugLog(ERR_MSG_NULL_INSTANCE);
			return iRetVal;
		}

		int[] retArray = nativeHID(HIDCommands.GET_DENOISE_VALUE.ordinal());

		// The output array is written only when the device reports success.
		if (1 != retArray[0])
		{
			iRetVal = ERR_CODE_NATIVE_HID;
			debugLog(ERR_MSG_NATIVE_HID);
			return iRetVal;
		}
		DenoiseInt[0] = retArray[1];

		return iRetVal;
	}

	/**
	 * Get the name of the Camera
	 *
	 * @param CameraNameStr String[]
	 * @return <b>Success :</b> 0 <br>
	 * <b>Failure :</b>
	 * <b>-2:</b> Null device string received <br>
	 * <b>-81:</b> Operation did not complete successfully in Device <br>
	 */
	public static int GetCameraName(String[] CameraNameStr)
	{
		int iRetVal = SUCCESS;

		debugLog("Get_Name Invoked");
		iRetVal = checkDeviceOpenStatus();

		if (0 != iRetVal)
			return iRetVal;
		if (null == CameraNameStr)
		{
			iRetVal = ERR_CODE_NULL_INSTANCE;
			debugLog(ERR_MSG_NULL_INSTANCE);
			return iRetVal;
		}

		int[] retArray = nativeHID(HIDCommands.GET_NAME.ordinal());

		if (1 != retArray[0])
		{
			iRetVal = ERR_CODE_NATIVE_HID;
			debugLog(ERR_MSG_NATIVE_HID);
			return iRetVal;
		}
		// Each returned int after the status word becomes 4 bytes in ByteBuffer's default
		// big-endian order. For example, a 3-int result gives 8 bytes. The bytes are decoded with
		// the platform default charset.
		ByteBuffer byteBuffer = ByteBuffer.allocate((retArray.length - 1) * 4);
		IntBuffer intBuffer = byteBuffer.asIntBuffer();
		intBuffer.put(retArray, 1, retArray.length - 1);
		byte[] array = byteBuffer.array();
		CameraNameStr[0] = new String(array);

		return iRetVal;
	}

	/**
	 * To Get value of the Special Effect Mode
	 *
	 * @param SpecialEffectInt int[]
	 * @return <b>Success :</b> 0 <br>
	 * <b>Failure :</b>
	 * <b>-2:</b> Null SpecialEffectInt received <br>
	 * <b>-81:</b> Operation did not complete successfully in Device <br>
	 */
	public static int GetSpecialEffect(int[] SpecialEffectInt)
	{
		int iRetVal = SUCCESS;

		debugLog("Quadeto_get_special_effect mode");
		iRetVal = checkDeviceOpenStatus();
		if (0 != iRetVal)
			return iRetVal;

		if (null == SpecialEffectInt)
		{
			iRetVal = ERR_CODE_NULL_INSTANCE;
			debugLog(ERR_MSG_NULL_INSTANCE);
			return iRetVal;
		}
		int[] retArray = nativeHID(HIDCommands.GET_SPECIAL_EFFECT.ordinal());

		if (1 != retArray[0])
		{
			iRetVal = ERR_CODE_NATIVE_HID;
			debugLog(ERR_MSG_NATIVE_HID);
			return iRetVal;
		}

		// map device effect value back to user defined SpecialEffect value
		switch (retArray[1])
		{
			case SKETCH:
				SpecialEffectInt[0] = 5;
				break;
			case GREY:
				SpecialEffectInt[0] = 3;
				break;
			case NEGATIVE:
				SpecialEffectInt[0] = 4;
				break;
			case BW:
				SpecialEffectInt[0] = 2;
				break;
			case NORMAL:
				SpecialEffectInt[0] = 1;
				break;
			default:
				break;
		}
		return iRetVal;
	}

	/**
	 * To get the flip mode status
	 *
	 * @param FlipInt int[]
	 * @return <b>Success :</b> 0 <br>
	 * <b>Failure :</b>
	 * <b>-2:</b> Null device context received <br>
	 * <b>-81:</b> Operation did not complete successfully in Device <br>
	 */
	public static int GetFlip(int[] FlipInt)
	{
		int iRetVal = SUCCESS;

		debugLog("Get_FlipMode_Stauts Invoked");
		iRetVal = checkDeviceOpenStatus();
		if (0 != iRetVal)
			return iRetVal;

		if (null == FlipInt)
		{
			iRetVal = ERR_CODE_NULL_INSTANCE;
			debugLog(ERR_MSG_NULL_INSTANCE);
			return iRetVal;
		}

		int[] retArray = nativeHID(HIDCommands.GET_FLIPMODE_STATUS.ordinal());

		if (1 != retArray[0])
		{
			iRetVal = ERR_CODE_NATIVE_HID;
			debugLog(ERR_MSG_NATIVE_HID);
			return iRetVal;
		}
		FlipInt[0] = retArray[1];

		return iRetVal;
	}

	/**
	 * To get the flicker AutoFlicker status
	 *
	 * @param AutoFlickerInt int[]
	 * @return <b>Success :</b> 0 <br>
	 * <b>Failure :</b>
	 * <b>-2:</b> Null device context received <br>
	 * <b>-81:</b> Operation did not complete successfully in Device <br>
	 */
	public static int GetAutoMaticFlicker(int[] AutoFlickerInt)
	{
		int iRetVal = SUCCESS;

		debugLog("Get_AutoFlicker_Stauts Invoked");
		iRetVal = checkDeviceOpenStatus();
		if (0 != iRetVal)
			return iRetVal;

		if (null == AutoFlickerInt)
		{
			iRetVal = ERR_CODE_NULL_INSTANCE;
			debugLog(ERR_MSG_NULL_INSTANCE);
			return iRetVal;
		}

		int[] retArray = nativeHID(HIDCommands.GET_AUTOFLICKER_STATUS.ordinal());

		if (1 != retArray[0])
		{
			iRetVal = ERR_CODE_NATIVE_HID;
			debugLog(ERR_MSG_NATIVE_HID);
			return iRetVal;
		}
		AutoFlickerInt[0] = retArray[1];

		return iRetVal;
	}

	/**
	 * To get the authentication mode status
	 *
	 * @param AuthenticationModeInt int[]
	 * @return <b>Success :</b> 0 <br>
	 * <b>Failure :</b>
	 * <b>-2:</b> Null device context received <br>
	 * <b>-81:</b> Operation did not complete successfully in Device <br>
	 */
	public static int GetAuthenticationMode(int[] AuthenticationModeInt)
	{
		int iRetVal = SUCCESS;

		debugLog("Get_Authentication_Stauts Invoked");
		iRetVal = checkDeviceOpenStatus();
		if (0 != iRetVal)
			return iRetVal;

		if (null == AuthenticationModeInt)
		{
			iRetVal = ERR_CODE_NULL_INSTANCE;
			debugLog(ERR_MSG_NULL_INSTANCE);
			return iRetVal;
		}

		int[] retArray = nativeHID(HIDCommands.GET_AUTHENTICATION_STATUS.ordinal());

		if (1 != retArray[0])
		{
			iRetVal = ERR_CODE_NATIVE_HID;
			debugLog(ERR_MSG_NATIVE_HID);
			return iRetVal;
		}
		AuthenticationModeInt[0] = retArray[1];

		return iRetVal;
	}

	/**
	 * To get the flip mirror status
	 *
	 * @param MirrorInt int[]
	 * @return <b>Success :</b> 0 <br>
	 * <b>Failure :</b>
	 * <b>-2:</b> Null device context received <br>
	 * <b>-81:</b> Operation did not complete successfully in Device <br>
	 */
	public static int GetMirror(int[] MirrorInt)
	{
		int iRetVal = SUCCESS;

		debugLog("Get_Mirror_Stauts Invoked");
		iRetVal = checkDeviceOpenStatus();
		if (0 != iRetVal)
			return iRetVal;

		if (null == MirrorInt)
		{
			iRetVal = ERR_CODE_NULL_INSTANCE;
			debugLog(ERR_MSG_NULL_INSTANCE);
			return iRetVal;
		}
		int[] retArray = nativeHID(HIDCommands.GET_MIRROR_STATUS.ordinal());
		if (1 != retArray[0])
		{
			iRetVal = ERR_CODE_NATIVE_HID;
			debugLog(ERR_MSG_NATIVE_HID);
			return iRetVal;
		}
		MirrorInt[0] = retArray[1];

		return iRetVal;
	}

	/**
	 * To Set Special Effect for the Camera
	 *
	 * @param SpecialEffectInt int
	 * @return <b>Success :</b> 0 <br>
	 * <b>Failure :</b>
	 * <b>-2:</b> Null effect received <br>
	 * <b>-78:</b> value given is out of embedded range <br>
	 * <b>-81:</b> Operation did not complete successfully in Device <br>
	 */
	public static int SetSpecialEffect(int SpecialEffectInt)
	{
		int iRetVal = SUCCESS;

		debugLog("Set_Special_Effect Invoked");
		iRetVal = checkDeviceOpenStatus();
		if (0 != iRetVal)
			return iRetVal;

		// Zero is reported as -2 rather than -78, because this check comes before the range check.
		if (0 == SpecialEffectInt)
		{
			iRetVal = ERR_CODE_NULL_INSTANCE;
			debugLog(ERR_MSG_NULL_INSTANCE);
			return iRetVal;
		}
		else if (SpecialEffectInt < SPECIAL_VALUE_MIN || SpecialEffectInt > SPECIAL_VALUE_MAX)
		{
			iRetVal = ERR_CODE_VAL_OUT_OF_BOUND;
			debugLog(ERR_MSG_VAL_OUT_OF_BOUND);
			return iRetVal;
		}
		else
		{
			// map user defined SpecialEffect value to the device effect value
			switch (SpecialEffectInt)
			{
				case 1:
					SpecialEffectInt = NORMAL;
					break;
				case 2:
					SpecialEffectInt = BW;
					break;
				case 3:
					SpecialEffectInt = GREY;
					break;
				case 4:
					SpecialEffectInt = NEGATIVE;
					break;
				case 5:
					SpecialEffectInt = SKETCH;
					break;
				default:
					break;
			}
		}

		// The value is staged in the native buffer first, and the following nativeHID call sends
		// it. The two calls must stay in this order.
		nativeHIDSetBuffer(SpecialEffectInt, 0, 0);
		int[] retArray = nativeHID(HIDCommands.SET_SPECIAL_EFFECT.ordinal());

		if (1 != retArray[0])
		{
			iRetVal = ERR_CODE_NATIVE_HID;
			debugLog(ERR_MSG_NATIVE_HID);
			return iRetVal;
		}
		return iRetVal;
	}

	/**
	 * To Set the value of the denoise
	 *
	 * @param DenoiseInt int
	 * @return <b>Success :</b> 0 <br>
	 * <b>Failure :</b>
	 * <b>-78:</b> value given is out of embedded range <br>
	 * <b>-81:</b> Operation did not complete successfully in Device <br>
	 */
	public static int SetDenoise(int DenoiseInt)
	{
		int iRetVal = SUCCESS;

		debugLog("Set_Denoise Invoked");
		iRetVal = checkDeviceOpenStatus();
		if (0 != iRetVal)
			return iRetVal;

		// Both bounds are inclusive, so 0 and 15 are accepted and 16 is rejected.
		if ((DenoiseInt < DENOISE_VALUE_MIN) || DenoiseInt > DENOISE_VALUE_MAX)
		{
			iRetVal = ERR_CODE_VAL_OUT_OF_BOUND;
			debugLog(ERR_MSG_VAL_OUT_OF_BOUND);
			return iRetVal;
		}
		nativeHIDSetBuffer(DenoiseInt, 0, 0);
		int[] retArray = nativeHID(HIDCommands.SET_DENOISE.ordinal());

		if (1 != retArray[0])
		{
			iRetVal = ERR_CODE_NATIVE_HID;
			debugLog(ERR_MSG_NATIVE_HID);
			return iRetVal;
		}

		return iRetVal;
	}

	/**
	 * To Set the name of the Camera
	 *
	 * @param CameraNameStr String[]
	 * @return <b>Success :</b> 0 <br>
	 * <b>Failure :</b>
	 * <b>-2:</b> String cannot be added <br>
	 * <b>-78:</b> CameraNameStr size is out of range or such its not supported <br>
	 * <b>-81:</b> Operation did not complete successfully in Device <br>
	 */
	public static int SetCameraName(String[] CameraNameStr)
	{
		int iRetVal = SUCCESS;
		debugLog("Set_Name Invoked");
		iRetVal = checkDeviceOpenStatus();
		if (0 != iRetVal)
			return iRetVal;

		if (null == CameraNameStr)
		{
			iRetVal = ERR_CODE_NULL_INSTANCE;
			debugLog(ERR_MSG_NULL_INSTANCE);
			return iRetVal;
		}

		// Names longer than 50 characters are rejected before anything is written to the native
		// buffer.
		if (50 < CameraNameStr[0].length())
		{
			iRetVal = ERR_CODE_VAL_OUT_OF_BOUND;
			debugLog("ERR_CODE_VAL_OUT_OF_BOUND");
			return iRetVal;
		}

		// While blockframe is 0, the frame thread stops pulling frames from native code during the
		// name transfer. It is set back to 1 as soon as the device has answered.
		blockframe = 0;
		nativeHIDSetCharBuffer(CameraNameStr[0]);
		int[] retArray = nativeHID(HIDCommands.SET_NAME.ordinal());
		blockframe = 1;

		if (1 != retArray[0])
		{
			iRetVal = ERR_CODE_NATIVE_HID;
			debugLog(ERR_MSG_NATIVE_HID);
			return iRetVal;
		}
		return iRetVal;
	}

	/**
	 * To set the flip mode status
	 *
	 * @param FlipInt int
	 * @return <b>Success :</b> 0 <br>
	 * <b>Failure :</b>
	 * <b>-81:</b> Operation did not complete successfully in Device <br>
	 */
	public static int SetFlip(int FlipInt)
	{
		int iRetVal = SUCCESS;

		debugLog("Set_Flip Invoked");
		iRetVal = checkDeviceOpenStatus();
		if (0 != iRetVal)
			return iRetVal;

		nativeHIDSetBuffer(FlipInt, 0, 0);
		int[] retArray = nativeHID(HIDCommands.FLIP_SET.ordinal());

		if (1 != retArray[0])
		{
			iRetVal = ERR_CODE_NATIVE_HID;
			debugLog(ERR_MSG_NATIVE_HID);
			return iRetVal;
		}
		return iRetVal;
	}

	/**
	 * To set the flip mirror status
	 *
	 * @param MirrorInt int
	 * @return <b>Success :</b> 0 <br>
	 * <b>Failure :</b>
	 * <b>-81:</b> Operation did not complete successfully in Device <br>
	 */
	public static int SetMirror(int MirrorInt)
	{
		int iRetVal = SUCCESS;

		debugLog("Set_Mirror Invoked");
		iRetVal = checkDeviceOpenStatus();
		if (0 != iRetVal)
			return iRetVal;
		nativeHIDSetBuffer(MirrorInt, 0, 0);

		int[] retArray = nativeHID(HIDCommands.MIRROR_SET.ordinal());

		if (1 != retArray[0])
		{
			iRetVal = ERR_CODE_NATIVE_HID;
			debugLog(ERR_MSG_NATIVE_HID);
			return iRetVal;
		}

		return iRetVal;
	}

	/**
	 * To set AutoFlicker status
	 *
	 * @param AutoFlickerInt int
	 * @return <b>Success :</b> 0 <br>
	 * <b>Failure :</b>
	 * <b>-81:</b> Operation did not complete successfully in Device <br>
	 */
	public static int SetAutoMaticFlicker(int AutoFlickerInt)
	{
		int iRetVal = SUCCESS;

		debugLog("Set_AutoFlicker Invoked");
		iRetVal = checkDeviceOpenStatus();
		if (0 != iRetVal)
			return iRetVal;
		nativeHIDSetBuffer(AutoFlickerInt, 0, 0);

		int[] retArray = nativeHID(HIDCommands.AUTOFLICKER_SET.ordinal());

		if (1 != retArray[0])
		{
			iRetVal = ERR_CODE_NATIVE_HID;
			debugLog(ERR_MSG_NATIVE_HID);
			return iRetVal;
		}
		return iRetVal;
	}

	/**
	 * To set authentication mode status
	 *
	 * @param AuthenticationModeInt int
	 * @return <b>Success :</b> 0 <br>
	 * <b>Failure :</b>
	 * <b>-81:</b> Operation did not complete successfully in Device <br>
	 */
	public static int SetAuthenticationMode(int AuthenticationModeInt)
	{
		int iRetVal = SUCCESS;

		debugLog("Set_Authentication Invoked");
		iRetVal = checkDeviceOpenStatus();
		if (0 != iRetVal)
			return iRetVal;

		// Frames are paused for the same reason as in SetCameraName, and they resume when the
		// device has answered.
		blockframe = 0;
		nativeHIDSetBuffer(AuthenticationModeInt, 0, 0);

		int[] retArray = nativeHID(HIDCommands.AUTHENTICATION_SET.ordinal());
		blockframe = 1;

		if (1 != retArray[0])
		{
			iRetVal = ERR_CODE_NATIVE_HID;
			debugLog(ERR_MSG_NATIVE_HID);
			return iRetVal;
		}
		return iRetVal;
	}

	/**
	 * To get the firmware version
	 *
	 * @param VersionInfo FW_Version_Info
	 * @return <b>Success :</b> 0 <br>
	 * <b>Failure :</b>
	 * <b>-2:</b> Version Info Empty <br>
	 * <b>-81:</b> Operation did not complete successfully in Device <br>
	 */
	public static int GetFirmwareVersion(FW_Version_Info VersionInfo)
	{
		int iRetVal = SUCCESS;

		debugLog("Get_FirmwareVersion Invoked");

		iRetVal = checkDeviceOpenStatus();
		if (0 != iRetVal)
			return iRetVal;

		if (null == VersionInfo)
		{
			iRetVal = ERR_CODE_NULL_INSTANCE;
			debugLog(ERR_MSG_NULL_INSTANCE);
			return iRetVal;
		}

		int[] retArray = nativeHID(HIDCommands.GET_FIRMWARE_VERSION.ordinal());
		if (1 != retArray[0])
		{
			iRetVal = ERR_CODE_NATIVE_HID;
			debugLog(ERR_MSG_NATIVE_HID);
			return iRetVal;
		}
		// Elements 1 to 4 of the result are major, minor, SDK and SVN versions in that order.
		// Element 0 is the status.
		VersionInfo.majorVersion = retArray[1];
		VersionInfo.minorVersion = retArray[2];
		VersionInfo.SDKVersion = retArray[3];
		VersionInfo.SVNVersion = retArray[4];
		return iRetVal;
	}

	/**
	 * To de initialize the device
	 *
	 * @return <b>Success :</b> 0 <br>
	 * <b>Failure :</b>
	 * <b>-81:</b> Operation did not complete successfully in Device <br>
	 * <b>-4:</b> Device not Initialized
	 */
	@SuppressWarnings("UnusedReturnValue")
    public static int DeInitHID()
	{
		int iRetVal = SUCCESS;

		debugLog("DeInitialize_Device Invoked");
		iRetVal = checkDeviceOpenStatus();
		Log.d(TAG, String.valueOf(iRetVal));
		if (0 != iRetVal)
			return iRetVal;

		// Disabling authentication is sent only while the device is still attached. On detach, the
		// native device is closed without it.
		if (0 == detachcall)
		{
			int[] retArray = nativeHID(HIDCommands.DISABLE_AUTHENTICATION.ordinal());
			if (1 != retArray[0])
			{
				iRetVal = ERR_CODE_NATIVE_HID;
				debugLog(ERR_MSG_NATIVE_HID);
				return iRetVal;
			}
		}
		nativeCloseDevice();
		if (null != hidConnection)
			hidConnection.close();
		hidConnection = null;
		openedDeviceID = 0;
		return iRetVal;
	}

	/**
	 * To de initialize the UVC device
	 *
	 * @return <b>Success :</b> 0
	 */
	@SuppressWarnings("UnusedReturnValue")
    public static int DeInitUVC()
	{
		// The frame thread has ended before the native side closes.
		stopFrameListener();
		nativeCloseUVC();
		if (null != uvcConnection)
			uvcConnection.close();
		uvcConnection = null;
		openedUVC = 0;

		return SUCCESS;
	}

	/**
	 * To de initialize the USB Manager
	 *
	 * @return <b>Success :</b> 0 <br>
	 * <b>Failure :</b>
	 * <b>-81:</b> Operation did not complete successfully in Device <br>
	 * <b>-82:</b> Error in UVC <br>
	 * <b>-1:</b> USB Manager not Initialized
	 */
	@SuppressWarnings("UnusedReturnValue")
    public static int DeInitialize_USBManager()
	{
		int iRetVal = SUCCESS;
		debugLog("DeInitialize_USBManager Invoked");
		if (!isUSBManagerInitialized)
		{
			iRetVal = ERR_CODE_USB_MANAGER_UNINITIALIZED;
			debugLog(ERR_MSG_USB_MANAGER_UNINITIALIZED);
			return iRetVal;
		}

		//Device HID De-Init
		if (!(openedDeviceID.equals(0)))
		{
			Log.d(TAG, "hid deinit");
			iRetVal = DeInitHID();
			if (iRetVal != SUCCESS)
			{
				return ERR_CODE_NATIVE_HID;
			}
			else
			{
				openedDeviceID = 0;
				if (null != mDeviceListener)
				{
					// The listener gets a detach notification here even though the device may
					// still be plugged in.
					mDeviceListener.OnDetached(deviceID);
				}
			}
		}

		//Device UVC De-Init
		if (!(openedUVC.equals(0)))
		{
			Log.d(TAG, "uvc deinit");
			iRetVal = DeInitUVC();
			if (iRetVal != SUCCESS)
			{
				return ERR_CODE_NATIVE_UVC;
			}
			else
			{
				openedUVC = 0;
			}
		}

		// unregister all receiver.
		mAppContext.unregisterReceiver(deviceAttachedReceiver);
		mAppContext.unregisterReceiver(deviceDetachedReceiver);
		mAppContext.unregisterReceiver(devicePermissionReceiver);

		//unregister USBManager
		isUSBManagerInitialized = false;
		mAppContext = null;

		if (null != mDeviceListener)
		{
			Log.d(TAG, "devicelistner");
			mDeviceListener = null;
		}

		if (deviceHashTable.size() > 0)
		{
			Log.d(TAG, "hashtable");
			deviceHashTable.clear();
		}

		return iRetVal;
	}

	/**
	 * Gets the next frame from native code.
	 *
	 * @return frame buffer, or null if none is available
	 */
	private static native ByteBuffer nativeFrameListener();

	/**
	 * Starts the thread that reads frames from native code and passes them to the frame listener
	 */
	private static void startFrameListenerThread()
	{
		if (null != mFrameListenerThread)
		{
			// drop the reference to the previous thread
			mFrameListenerThread = null;
		}

		running = true;
		mFrameListenerThread = new Thread()
		{
			public void run()
			{
				while (running)
				{
					// While blockframe is 0, the loop keeps spinning without asking native code
					// for frames.
					if (blockframe == 1)
					{
						ByteBuffer byteBuffer = nativeFrameListener(); // Waiting for the Frame from the device and getting the byte buffer if frame is available from Native
						if (byteBuffer != null)
						{
							// duplicate() shares the frame bytes but gives the listener its own
							// position and limit, so reading it leaves the native buffer's
							// position untouched.
							ByteBuffer dupBuf = byteBuffer.duplicate();
							// The callback runs on this worker thread, not the main thread. It
							// passes openedDeviceID, which stays 0 unless InitHID has succeeded.
							mFrameListener.OnFrameAvailable(openedDeviceID, dupBuf);
						}
					}
				}
			}
		};
		mFrameListenerThread.start();
	}


	/**
	 * To register for frame availability on device( Implemented by Application)
	 *
	 * @param frameListener FrameListener
	 * @return <b>Success :</b> 0 <br>
	 * <b>Failure :</b>
	 * -2: Null device listener received <br>
	 */
	public static int Reg_GetFrame_CB(FrameListener frameListener)
	{
		int iRetVal = SUCCESS;
		debugLog("Reg_GetFrame_CB Invoked");
		if (null == frameListener)
		{
			iRetVal = ERR_CODE_NULL_INSTANCE;
			debugLog(ERR_MSG_NULL_INSTANCE);
			return iRetVal;
		}
		mFrameListener = frameListener;
		return iRetVal;
	}

	/**
	 * Fills the native HID buffer for the next HID command.
	 *
	 * @param value  value to the Device
	 */
	private static native void nativeHIDSetBuffer(int value, int off, int length);

	/**
	 * Fills the native HID buffer with a String for the next HID command.
	 *
	 * @param str to set the particular name
	 */
	private static native void nativeHIDSetCharBuffer(String str);

	/**
	 * Open the UVC camera.(Exposed to Native Code)
	 *
	 * @param VID          value of the Vendor Id
	 * @param PID          value of the Product Id
	 * @param fd           file descriptor
	 * @param usbfs_string To get device file name
	 * @return <b>Failure :</b> negative value <br>
	 */
	private static native int nativeOpenUVC(int VID, int PID, int fd, String usbfs_string);

	/**
	 * Close currently opened camera.(Exposed to Native Code)
	 */
	private static native int nativeCloseUVC();

	/**
	 * Open the HID device.(Exposed to Native Code)
	 *
	 * @param VID          value of the Vendor Id
	 * @param PID          value of the Product Id
	 * @param fd           file descriptor
	 * @param usbfs_string To get device file name
	 * @return <b>Failure :</b> negative value <br>
	 */
	private static native int nativeOpenDevice(int VID, int PID, int fd, String usbfs_string);

	/**
	 * Sends an HID command to the device.(Exposed to Native Code)
	 *
	 * @param cmd ordinal of the HID command
	 * @return result array; element 0 is 1 on success
	 */
	private static native int[] nativeHID(int cmd);

	/**
	 * Close currently opened HID device.(Exposed to Native Code)
	 */
	private static native int nativeCloseDevice();

	private static void debugLog(String LogBody)
	{
		if (debugLogMode)
		{
			Log.d(TAG, LogBody);
		}
	}

	private static boolean checkDeviceAvailability()
	{
		// DeviceAvalable is 1 only between a matching attach and its detach.
		return DeviceAvalable == 1;
	}

	////////////////////////////////////////////
	//////////////Broadcast Receivers //////////
	////////////////////////////////////////////
	private static void deviceAttachDetachHandler(UsbDevice mDevice, DeviceEvents deviceEvents)
	{

		if (null != mDevice)
		{
			// Devices from other vendors or with other products are ignored entirely.
			if ((QUADETO_DEVICE_VENDOR_ID == mDevice.getVendorId()) && (QUADETO_DEVICE_PRODUCT_ID == mDevice.getProductId()))
			{
				// Both attach and detach overwrite usbhandle and deviceID, so only the most
				// recently seen matching device is tracked.
				usbhandle = mDevice;
				deviceID = mDevice.getDeviceId();
				Log.d(TAG, String.valueOf(deviceID));
				switch (deviceEvents)
				{
					case DEVICE_ATTACHED:
						DeviceAvalable = 1;
						detachcall = 0;
						if (null != mDeviceListener)
						{
							mDeviceListener.OnAttached(deviceID);
						}
						Set_DevicePermission();
						break;
					case DEVICE_DETACHED:
						// Only the first detach event while available does the teardown. A
						// repeated detach finds DeviceAvalable at 0 and does nothing.
						if (checkDeviceAvailability())
						{
							debugLog("Detached device ID : " + deviceID);
							// detachcall must be set before DeInitHID, and DeviceAvalable cleared
							// only afterwards, because DeInitHID's status check still requires the
							// device to be marked available.
							detachcall = 1;
							if (deviceID.equals(openedDeviceID))
								if (HIDEXT.DeInitHID() == 0)
									openedDeviceID = 0;

							if (deviceID.equals(openedUVC))
								if (HIDEXT.DeInitUVC() == 0)
									openedUVC = 0;
							Log.d(TAG, String.valueOf(openedDeviceID));

							if (null != mDeviceListener)
							{
								mDeviceListener.OnDetached(deviceID);
							}
							DeviceAvalable = 0;
						}
						break;
					default:
						break;
				}
			}
		}
	}

	private static BroadcastReceiver deviceAttachedReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			UsbDevice mDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			deviceAttachDetachHandler(mDevice, DeviceEvents.DEVICE_ATTACHED);
		}
	};

	private static BroadcastReceiver deviceDetachedReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			UsbDevice mDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			deviceAttachDetachHandler(mDevice, DeviceEvents.DEVICE_DETACHED);
		}
	};

	private static BroadcastReceiver devicePermissionReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			// Without a device listener, the permission result is only logged and then dropped.
			if (mDeviceListener != null)
			{
				// The reported ID comes from the intent's device, whichever one the request was
				// for.
				UsbDevice mDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				Integer devID = mDevice.getDeviceId();

				if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
				{
					mDeviceListener.OnPermission(devID, true);
					debugLog("Permission granted for device ID :" + devID);
				}
				else
				{
					mDeviceListener.OnPermission(devID, false);
					debugLog("Permission denied for device ID :" + devID);
				}
			}
			else
			{
				debugLog(ERR_MSG_DEVICE_LISTENER_UNIMPLEMENTED);
			}
		}
	};

	/**
	 * Each constant's ordinal is the command code handed to nativeHID, so reordering,
	 * inserting or removing an entry changes what the device is sent for every entry after it.
	 */
	private enum HIDCommands
	{
		SET_AUTHENTICATION, DISABLE_AUTHENTICATION,
		GET_FLIPMODE_STATUS, GET_MIRROR_STATUS, GET_AUTHENTICATION_STATUS, GET_AUTOFLICKER_STATUS,
		FLIP_SET, MIRROR_SET, AUTHENTICATION_SET, AUTOFLICKER_SET,
		GET_DENOISE_VALUE, GET_SPECIAL_EFFECT, GET_NAME,
		SET_NAME, SET_SPECIAL_EFFECT, GET_FIRMWARE_VERSION, SET_DENOISE
	}

	private enum DeviceEvents
	{
		DEVICE_ATTACHED, DEVICE_DETACHED
	}
}
