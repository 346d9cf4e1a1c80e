/*
 * Robolectric tests that check the generated R class against the resources packaged with the app.
 * Every R field must name a resource of the same package, type and entry, and no resource may sit
 * just past the last field. Layouts must inflate, drawables must load and styles must work as
 * themes. Some strings, colours and styleable attributes must resolve to fixed values. All tests
 * share one application context and its Resources, taken when the test instance is built.
 */
package com.garlatra.az;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final Resources res = context.getResources();

	/**
	 * Reads every public field of an R nested class as an int by reflection. getInt(null) works
	 * because these fields are static.
	 */
	private static int[] ids(Class<?> type) throws IllegalAccessException {
		Field[] fields = type.getFields();
		int[] ids = new int[fields.length];
		for (int i = 0; i < fields.length; i++) {
			ids[i] = fields[i].getInt(null);
		}
		return ids;
	}

	@Test
	public void everyFieldNamesAResourceOfItsTypeAndNoneIsLeftOver() throws Exception {
		for (Class<?> type : R.class.getClasses()) {
			// Styleable fields include int arrays, on which getInt would throw, and their index
			// constants are not resource IDs.
			if (type == R.styleable.class) {
				continue;
			}
			int last = 0;
			for (Field field : type.getFields()) {
				int id = field.getInt(null);
				assertEquals(field.getName(), "com.garlatra.az", res.getResourcePackageName(id));
				assertEquals(field.getName(), type.getSimpleName(), res.getResourceTypeName(id));
				// Entry names may hold dots, such as a style named QSGame.Dialog, while the R
				// field uses QSGame_Dialog, so dots are mapped before comparing.
				assertEquals(field.getName(), res.getResourceEntryName(id).replace('.', '_'));
				last = Math.max(last, id);
			}
			// This assumes IDs within a type are consecutive, so the ID just above the largest
			// must not resolve. The empty catch is the passing path. An empty type leaves last at
			// 0 and probes ID 1.
			try {
				fail("resource beyond R: " + res.getResourceName(last + 1));
			} catch (Resources.NotFoundException expected) {
			}
		}
	}

	@Test
	public void everyLayoutInflates() throws Exception {
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int id : ids(R.layout.class)) {
			// A null root means only that inflation succeeds is checked, not parent layout params.
			assertNotNull(inflater.inflate(id, null));
		}
	}

	@Test
	public void texts() {
		assertEquals("登录", context.getString(R.string.qs_login));
		assertEquals("实名认证", context.getString(R.string.qs_smrz_title));
		// The argument 60 fills the format placeholder of the string.
		assertEquals("60秒后重新获取", context.getString(R.string.qs_get_code_second, 60));
		assertEquals("欢迎回来，玩家", context.getString(R.string.qs_welcome_back, "玩家"));
		assertEquals("游戏账号", context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
	}

	@Test
	public void colours() {
		// Colours are ARGB ints, and a leading ff means fully opaque.
		assertEquals(0xff666666, context.getColor(R.color.qs_gray_6));
		assertEquals(0xfff3f3f3, context.getColor(R.color.qs_gray_f3));
		assertEquals(0xffffffff, context.getColor(R.color.qs_white));
		assertEquals(0, context.getColor(R.color.qs_transparent));
	}

	@Test
	public void everyDrawableAndTheLauncherIconLoad() throws Exception {
		for (int id : ids(R.drawable.class)) {
			assertNotNull(context.getDrawable(id));
		}
		assertNotNull(context.getDrawable(R.mipmap.ic_launcher));
		// The launcher mipmap must also be the icon declared for the application.
		assertEquals(R.mipmap.ic_launcher, context.getApplicationInfo().icon);
	}

	/**
	 * Builds a theme from the style and reads one boolean attribute, which is false when the theme
	 * leaves it unset. The finally block recycles the array even if the read throws.
	 */
	private boolean flag(int style, int attr) {
		TypedArray a = new ContextThemeWrapper(context, style).obtainStyledAttributes(new int[] { attr });
		try {
			return a.getBoolean(0, false);
		} finally {
			a.recycle();
		}
	}

	@Test
	public void stylesApplyAsThemes() throws Exception {
		for (int style : ids(R.style.class)) {
			// Every R style must set windowNoTitle, so each one must be usable as a window theme.
			assertTrue(flag(style, android.R.attr.windowNoTitle));
		}
		assertTrue(flag(R.style.QSGame_Dialog, android.R.attr.windowIsFloating));
		assertTrue(flag(R.style.QSGame_AgeTips_Dialog, android.R.attr.windowIsFloating));
		assertFalse(flag(R.style.QSGame_Theme_FullScreen, android.R.attr.windowIsFloating));
		assertTrue(flag(R.style.QSGame_Theme_FullScreen, android.R.attr.windowFullscreen));
		assertTrue(flag(R.style.QSGame_Theme_Translucent_FullScreen, android.R.attr.windowFullscreen));
		assertTrue(flag(R.style.QSGame_Theme_Translucent_FullScreen, android.R.attr.windowIsTranslucent));
	}

	@Test
	public void styleablesReadTheirAttributes() {
		// Builds an attribute set as if from layout XML. It checks that a hex string becomes a
		// colour, and below, that a reference resolves to the drawable's ID.
		AttributeSet line = Robolectric.buildAttributeSet().addAttribute(R.attr.dotColor, "#ff0000").build();
		TypedArray a = context.obtainStyledAttributes(line, R.styleable.DottedLine);
		assertEquals(0xffff0000, a.getColor(R.styleable.DottedLine_dotColor, 0));
		a.recycle();
		AttributeSet edit = Robolectric.buildAttributeSet().addAttribute(R.attr.delSrc, "@drawable/qs_delete").build();
		TypedArray b = context.obtainStyledAttributes(edit, R.styleable.ETWithDelete);
		assertEquals(R.drawable.qs_delete, b.getResourceId(R.styleable.ETWithDelete_delSrc, 0));
		b.recycle();
	}
}
