/*
 * Three public mutable flags: publicSafe starts true and the other two start false.
 */
package com.talnorex.entity.safe;

import java.io.Serializable;

public class SafeCheckBean implements Serializable{
    public boolean publicSafe = true;
    public boolean driverSafe =false;
    public boolean passemgerSafe =false;
}
