final class StringHolder
{
  String text1;
  String text2;
  String text3;
}
