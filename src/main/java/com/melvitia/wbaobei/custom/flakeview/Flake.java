package com.melvitia.wbaobei.custom.flakeview;

import android.graphics.Bitmap;

import java.util.Random;

/**
 * One falling flake: horizontal place as a fraction of the view width, vertical place in
 * pixels, and its speeds.
 */
public class Flake {

	private static final Random RANDOM = new Random();

	float x;
	float y;
	float rotation;
	float speed;
	float rotationSpeed;
	float scale;
	Bitmap bitmap;

	static Flake createFlake(Bitmap bitmap, float density) {
		Flake flake = new Flake();
		flake.bitmap = bitmap;
		flake.scale = 0.5f + RANDOM.nextFloat() * 0.5f;
		flake.x = RANDOM.nextFloat();
		flake.y = -bitmap.getHeight() * flake.scale;
		flake.speed = (50 + RANDOM.nextFloat() * 150) * density;
		flake.rotation = RANDOM.nextFloat() * 180 - 90;
		flake.rotationSpeed = RANDOM.nextFloat() * 90 - 45;
		return flake;
	}
}
