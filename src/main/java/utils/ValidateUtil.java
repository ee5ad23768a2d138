/*
 * Matches an email against a regex that ends in a top-level label of two or more letters.
 */
package utils;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class ValidateUtil {

	/** 邮箱格式是否正确 */
	public boolean emailValidation(String email) {
		String regex = "^[A-Za-z0-9_.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$";
		return Pattern.matches(regex, email);
	}
}
