package jp.co.ixvano.carriermail;

public class ViewerRuntimeException extends RuntimeException{

	public ViewerRuntimeException(){
		//nop
	}
}
