import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender
{
    private final String port;
    private String serial;
    private String code;
    private static String gameName;

    public SmsSender()
    {
        // Default port, used when /u.u is missing or its second int can't be read.
        this.port = String.valueOf(106691608);
        this.serial = null;
        this.code = null;
        String config = loadConfig();
        if (config != null)
        {
            this.code = config;
            return;
        }

        // Reached when /w.w is missing or any of its reads fails; both fields become "NOFILE",
        // overwriting a serial already read.
        this.serial = "NOFILE";
        this.code = "NOFILE";
    }

    private String loadConfig()
    {
        String result = null;
        InputStream resourceAsStream = this.getClass().getResourceAsStream("/w.w");
        // Wrapping a null stream is allowed here, since the null check below guards all reads.
        DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
        if (resourceAsStream != null)
        {
            try
            {
                this.serial = String.valueOf(dataInputStream.readInt());
                // For ints 5, 7 and 9 this gives "G5W7PS9"; the first int is also kept as the
                // serial.
                result = new StringBuffer("G").append(this.serial).append("W").append(dataInputStream.readInt()).append("PS").append(dataInputStream.readInt()).toString();
            }
            catch (IOException ignored)
            {
            }
            finally
            {
                try
                {
                    dataInputStream.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }

        return result;
    }

    public final byte pay(byte priceIndex)
    {
        // Sends with the default port, code "30" and price "12"; priceIndex is not read.
        return this.sendSms(this.port, "30", String.valueOf(12));
    }

    /**
     * Returns 0 when sent, 1 when the user denied sending, 2 when sending failed
     * and -1 on any other error.
     */
    private byte sendSms(String port, String code, String price)
    {
        // Starts at 2 because the IOException handler sets nothing, so a failed send reports 2.
        int errorCode = 2;
        MessageConnection connection = null;
        InputStream resourceAsStream = this.getClass().getResourceAsStream("/u.u");
        DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
        if (resourceAsStream != null)
        {
            try
            {
                // Values from /u.u replace the arguments; if the second read fails, the new code
                // is kept with the passed-in port.
                code = String.valueOf(dataInputStream.readInt());
                port = String.valueOf(dataInputStream.readInt());
            }
            catch (IOException ignored)
            {
            }
            finally
            {
                try
                {
                    dataInputStream.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }
        else
        {
            Mymidlet.onMissingPayConfig();
        }

        try
        {
            String target = new StringBuffer("sms://").append(port).toString();
            connection = (MessageConnection) Connector.open(target);
            TextMessage textMessage = (TextMessage) connection.newMessage("text");
            textMessage.setAddress(target);
            // With code "30", config "G5W7PS9" and price "12" the text is "30G5W7PS9PM12".
            textMessage.setPayloadText(new StringBuffer(String.valueOf(code)).append(this.code).append("PM").append(price).toString());
            connection.send(textMessage);
            errorCode = 0;
        }
        catch (SecurityException e)
        {
            errorCode = 1;
            System.out.println("SEND_USERCANCLE");
        }
        catch (IOException e)
        {
            System.out.println("SEND_FAIL");
        }
        catch (Exception e)
        {
            System.out.println("SEND_NOREC");
            errorCode = -1;
        }
        finally
        {
            try
            {
                // Closed in every outcome; the connection stays null if Connector.open failed.
                if (connection != null)
                {
                    connection.close();
                }
            }
            catch (IOException ignored)
            {
            }
        }

        return (byte) errorCode;
    }

    static
    {
        String[] reasons = new String[]{"原因可能如下:", "并非中国移动用户", "电话卡已经过期", "余额不足", "信号不足", "其它"};
        gameName = "魔法波动拳";
        new StringBuffer("如果按支付后,直接转到用户取消页面,请按下面步骤设置:^完全退出游戏,然后游戏->")
                .append(gameName)
                .append("->右软键更多->权限->信息功能->选择'每次询问',")
                .append("再重新打开'").append(gameName)
                .append("'就可以付费,并进行游戏.")
                .append("^本游戏收费暂时不支持索爱K700C,K300C,诺基亚的QD和7650")
                .toString();
    }
}
