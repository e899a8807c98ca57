/*
 * An error outcome with a message and an optional numeric code. Check hasCode before reading code,
 * because code is 0 when none was given.
 */
package unnamed;

public final class ErrorResult extends BaseResult {
   public final String message;
   public final boolean hasCode;
   public final int code;


   public ErrorResult(int responseCode, String message) {
      super(responseCode);
      this.message = message;
      this.hasCode = false;
      this.code = 0;
   }

    public ErrorResult(int responseCode, int code, String message) {
      super(responseCode);
      this.hasCode = true;
      this.code = code;
      this.message = message;
   }

}
