import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Build step run after aapt: R.java has anim at type 0x01, but aapt keeps 0x01 for attr, so
 * res/values/public.xml builds anim at 0x03. This swaps types 0x01 and 0x03 (their type-spec and
 * type chunk ids and their names in the package's type string pool) in the APK's resources.arsc.
 * Usage: java tools/AnimTypeSwap.java path/to/resources.ap_
 */
public class AnimTypeSwap {
    private static final int FIRST = 0x01;
    private static final int SECOND = 0x03;

    public static void main(String[] args) throws Exception {
        File apk = new File(args[0]);
        File swapped = new File(args[0] + ".tmp");
        try (ZipFile in = new ZipFile(apk);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(swapped))) {
            for (Enumeration<? extends ZipEntry> entries = in.entries(); entries.hasMoreElements(); ) {
                ZipEntry source = entries.nextElement();
                byte[] data = in.getInputStream(source).readAllBytes();
                if (source.getName().equals("resources.arsc")) {
                    swapTypes(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
                }
                ZipEntry target = new ZipEntry(source.getName());
                target.setMethod(source.getMethod());
                if (source.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    target.setSize(data.length);
                    target.setCompressedSize(data.length);
                    target.setCrc(crc.getValue());
                }
                out.putNextEntry(target);
                out.write(data);
                out.closeEntry();
            }
        }
        Files.move(swapped.toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static void swapTypes(ByteBuffer arsc) {
        int chunk = arsc.getShort(2);                 // table header size
        while (chunk < arsc.limit()) {
            if (arsc.getShort(chunk) == 0x0200) {      // RES_TABLE_PACKAGE_TYPE
                swapInPackage(arsc, chunk);
            }
            chunk += arsc.getInt(chunk + 4);
        }
    }

    private static void swapInPackage(ByteBuffer arsc, int pkg) {
        // The type string pool holds the name of type id n at index n - 1: swap the two offsets.
        int pool = pkg + arsc.getInt(pkg + 8 + 4 + 256);
        int offsets = pool + arsc.getShort(pool + 2);
        int first = offsets + 4 * (FIRST - 1);
        int second = offsets + 4 * (SECOND - 1);
        int firstName = arsc.getInt(first);
        arsc.putInt(first, arsc.getInt(second));
        arsc.putInt(second, firstName);

        int chunk = pkg + arsc.getShort(pkg + 2);
        int end = pkg + arsc.getInt(pkg + 4);
        while (chunk < end) {
            int type = arsc.getShort(chunk);
            if (type == 0x0201 || type == 0x0202) {    // RES_TABLE_TYPE_TYPE, RES_TABLE_TYPE_SPEC_TYPE
                int id = arsc.get(chunk + 8);
                if (id == FIRST) {
                    arsc.put(chunk + 8, (byte) SECOND);
                } else if (id == SECOND) {
                    arsc.put(chunk + 8, (byte) FIRST);
                }
            }
            chunk += arsc.getInt(chunk + 4);
        }
    }
}
