# Unpacks target/aars/*.aar: classes into target/classes, res into target/aar-res/res, packages into packages.txt.
set -e
rm -rf classes aar-res tmp && mkdir -p classes aar-res/res tmp
pkgs=""
for f in aars/*.aar; do
  n=$(basename "$f" .aar)
  unzip -p "$f" classes.jar > tmp/classes.jar
  unzip -qo tmp/classes.jar -d classes -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/versions/*' 2>/dev/null || true
  rm -rf tmp/res
  if unzip -qo "$f" 'res/*' -d tmp 2>/dev/null; then
    for d in tmp/res/*; do b=$(basename "$d"); mkdir -p "aar-res/res/$b"
      case "$b" in values*) for x in "$d"/*.xml; do cp "$x" "aar-res/res/$b/${n}_$(basename "$x")"; done ;;
                   *) cp -n "$d"/* "aar-res/res/$b/" ;; esac
    done
  fi
  p=$(unzip -p "$f" AndroidManifest.xml | grep -o 'package="[^"]*"' | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs="$pkgs${pkgs:+:}$p"
done
find aar-res/res -path '*/values*' -name '*.xml' -exec sed -i '/<attr name="android:lStar"\/>/d' {} +
find aar-res/res -path '*/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
printf '%s' "$pkgs" > aar-res/packages.txt; rm -rf tmp
