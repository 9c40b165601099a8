/*
 * Runs a background thread that checks every 30 seconds whether the bridge is connected, until
 * isStopped is set. While checks keep failing, every tenth consecutive failure notifies the host
 * of each conference in JaltatiaAdaptor.activeConferenceSessions with a TELEPHONY_SERVER_DOWN
 * AdaptorException. A successful check resets the failure count.
 */
package com.lanvadex.breeze_ext.telephony.Jaltatia;

import com.adobe.connectpro.telephony.adaptor.AdaptorException;
import com.adobe.connectpro.telephony.adaptor.FailureCode;
import com.spectel.bcapi.Bridge;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

class ConnectionTester extends Thread {
    private static Logger logger= Logger.getLogger(JaltatiaAdaptor.class.getName());

    /**
     * Volatile so that a stop request from another thread is seen by the loop, which exits only
     * after its current sleep ends.
     */
    public volatile boolean isStopped=false;
    private int counter=0;

    private Bridge jaltatiaBridge = null;

    /**
     * Constructor
     */
    public ConnectionTester(Bridge jaltatiaBridge) {
        this.jaltatiaBridge = jaltatiaBridge;
    }

    /**
     * Tests, whether the Jaltatia Bridge is still connected
     */
    public void run() {
        while(false==isStopped) {
            boolean result = jaltatiaBridge.isConnected();

            if(!result) {
                // report only every tenth failed check
                if(counter%10==0) {
                    // With counter starting at 0, notices go out on failed checks 1, 11, 21 and so
                    // on, about every five minutes at the 30-second interval.
                    logger.debug("ConnectionTester.run(): No connection to Jaltatia Bridge.");

                    Set openConfSet = JaltatiaAdaptor.activeConferenceSessions.entrySet();
                    Iterator iter = openConfSet.iterator();
                    while (iter.hasNext()) {
                        Map.Entry mEntry = (Map.Entry) iter.next();
                        String conferenceId = (String)mEntry.getKey();

                        String roomId = conferenceId;
                        try {
                            JaltatiaAdaptor.notifyHost(conferenceId, new AdaptorException(FailureCode.TELEPHONY_SERVER_DOWN,"NO_CONNECTION_ERROR"));
                        } catch (Exception e) {
                            logger.info("ConnectionTester.run(): Could not notify meeting room with SCO-ID "+roomId);
                        }
                    }
                }
                counter++;
            } else {
                logger.debug("ConnectionTester.run(): Connection to Jaltatia Bridge is fine. ");
                counter=0;
            }

            try {
                // An interrupt only cuts this wait short and is logged; the loop keeps running
                // until isStopped is true.
                this.sleep(30000);
            } catch (InterruptedException e) {
                logger.info(e.toString());
            }
        }
    }
}
