# Unpacks the resolved AARs into target/classes; makes R and target/app.apk with aapt.
set -e
mkdir -p target/aar target/gen
res= pk=
for a in $(grep -o '=.*\.aar$' target/deps.properties | cut -c2-); do
  d=target/aar/$(basename $a .aar)
  unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d target/classes
  [ -d $d/res ] && res="$res -S $d/res"
  pk=$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
find target/aar -path '*/res/values*/*.xml' | xargs sed -i 's/<id name=/<item type="id" name=/'
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res $res --extra-packages ${pk#:} -J target/gen -F target/app.apk
javac -nowarn -d target/classes $(find target/gen -name '*.java')
