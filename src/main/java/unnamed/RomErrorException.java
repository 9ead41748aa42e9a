/*
 * Checked exception carrying a RomErrorInfo; every constructor funnels into the info-and-cause
 * one, which takes the message from info.getMessage() and keeps info for getInfo.
 */
package unnamed;

public class RomErrorException extends Exception{
    RomErrorInfo info;
    
    public RomErrorException(RomErrorInfo info){
        this(info,null);
    }
    
    public RomErrorException(int code, String message){
        this(new RomErrorInfo(code,message));
    }
    
    
    public RomErrorException(RomErrorInfo info,Exception e){
        super(info.getMessage(),e);
        this.info=info;
    }
    
    public RomErrorException(int code, String message,Exception e){
        this(new RomErrorInfo(code,message), e);
    }
    
    public RomErrorInfo getInfo(){
        return this.info;
    }
}
