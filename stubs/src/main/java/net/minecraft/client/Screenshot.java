// Stand-in for Minecraft's Screenshot: writes the last frame to <gameDir>/screenshots/<name> as a PNG, painting its recorded GUI fills and text with java.awt.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class Screenshot {
    /**
     * Paints the target's last frame at its pixel size divided by downscale: a black world, then
     * the recorded GUI fills and texts in order — fills blended by their alpha, each text glyph as
     * a box of its colour; other draws are not painted. The callback gets the message naming the
     * file, or the failure.
     */
    public static void grab(File gameDirectory, String name, RenderTarget target, int downscale, Consumer<Component> callback) {
        int scale = Math.max(1, downscale);
        int width = Math.max(1, target.width / scale), height = Math.max(1, target.height / scale);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        fill(image, 0, 0, width, height, 0xFF000000);
        GuiGraphicsExtractor gui = target.gui();
        double pixels = (double) target.guiScale() / scale;
        if (gui != null) for (GuiGraphicsExtractor.Draw draw : gui.draws()) paint(image, draw, pixels);
        File file = new File(new File(gameDirectory, "screenshots"), name);
        // The image is written on this thread before grab returns. Minecraft writes it on a
        // background IO thread.
        try {
            file.getParentFile().mkdirs();
            ImageIO.write(image, "png", file);
            // The message is a fixed English literal here. Minecraft sends a translatable message
            // whose file name is a clickable link.
            callback.accept(Component.literal("Saved screenshot as " + file.getName()));
        } catch (IOException e) {
            callback.accept(Component.literal("Couldn't save screenshot: " + e.getMessage()));
        }
    }

    private static void paint(BufferedImage image, GuiGraphicsExtractor.Draw draw, double k) {
        switch (draw) {
            case GuiGraphicsExtractor.Fill f -> fill(image, px(f.x0(), k), px(f.y0(), k), px(f.x1(), k), px(f.y1(), k), f.color());
            case GuiGraphicsExtractor.Text t -> {
                double glyph = Font.GLYPH_WIDTH * t.scale();
                for (int i = 0; i < t.text().length(); i++) {
                    if (Character.isWhitespace(t.text().charAt(i))) continue;
                    double x = t.x() + i * glyph, y = t.y() + 1 * t.scale();
                    fill(image, px(x, k), px(y, k), px(x + glyph - t.scale(), k), px(y + 7 * t.scale(), k), t.color());
                }
            }
            default -> {
            }
        }
    }

    private static int px(double guiPixels, double k) {
        return (int) Math.round(guiPixels * k);
    }

    /** Blends the colour (ARGB) over the pixels x0..x1-1, y0..y1-1 inside the image. */
    private static void fill(BufferedImage image, int x0, int y0, int x1, int y1, int color) {
        int alpha = color >>> 24;
        if (alpha == 0) return;
        for (int y = Math.max(0, y0); y < Math.min(image.getHeight(), y1); y++) {
            for (int x = Math.max(0, x0); x < Math.min(image.getWidth(), x1); x++) {
                int under = image.getRGB(x, y);
                int r = blend(under >> 16 & 255, color >> 16 & 255, alpha);
                int g = blend(under >> 8 & 255, color >> 8 & 255, alpha);
                int b = blend(under & 255, color & 255, alpha);
                image.setRGB(x, y, 0xFF000000 | r << 16 | g << 8 | b);
            }
        }
    }

    private static int blend(int under, int over, int alpha) {
        return (under * (255 - alpha) + over * alpha) / 255;
    }
}
